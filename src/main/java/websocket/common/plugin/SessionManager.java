/*
 * Keeps one SyncBusiness per business id and hands out the Session behind it. obtainSession is the
 * only path that creates entries. It asks the injected SessionFactory for a new Session, wraps it
 * in a SyncBusiness with the owner listener, stores it, and returns it. A repeated id instead
 * merges the request's items into the stored entry. getSession, getSessions and remove read or
 * change the same shared map without taking the lock that obtainSession holds.
 */
package websocket.common.plugin;

import android.os.Handler;
import android.os.Message;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 负责会话创建和管理
 */
public class SessionManager implements Handler.Callback {
    // 监听器
    private final SyncBusiness.ChangeListener owner;
    // 会话工厂
    private final SessionFactory sessionFactory;
    /**
     * Keyed by the request's bizId. It is a ConcurrentHashMap, so the unsynchronized getSession,
     * getSessions and remove can run while obtainSession holds the lock.
     */
    private final Map<Long, SyncBusiness> sessionMap;

    public SessionManager(SyncBusiness.ChangeListener owner, SessionFactory sessionFactory) {
        owner = (SyncBusiness.ChangeListener) ZeusTransformUtils.wrapperContextForParams(owner,
                SyncBusiness.ChangeListener.class, "jaldalix.plugin.common.androidx");
        sessionFactory = (SessionFactory) ZeusTransformUtils.wrapperContextForParams(sessionFactory,
                SessionFactory.class, "jaldalix.plugin.common.androidx");
        this.sessionMap = new ConcurrentHashMap<>();
        this.owner = owner;
        this.sessionFactory = sessionFactory;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * 创建或获取会话
     * @param request 注册请求（包含业务ID）
     * @return 新创建或已存在的 Session
     */
    public Session obtainSession(BusinessConfig request) {
        // The lock makes the lookup and the create-and-put one step. Two concurrent registrations
        // for the same bizId therefore end with a single SyncBusiness and one factory call.
        synchronized (this) {
            SyncBusiness bizSession = (SyncBusiness) ZeusTransformUtils.preCheckCast(sessionMap.get(request.bizId),
                    SyncBusiness.class, "jaldalix.plugin.common.androidx");
            // On a repeated id the request's items are added to the stored business and its
            // existing source is returned. Registering bizId 7 twice yields the same Session both
            // times, with both item sets added.
            if (bizSession != null) {
                bizSession.addItems(request.items);
                return ((SyncBusiness) ZeusTransformUtils.preCheckCast(sessionMap.get(request.bizId), SyncBusiness.class,
                        "jaldalix.plugin.common.androidx")).getSource();
            } else {
                // 1. 创建会话资源
                Session newSession = sessionFactory.createSession(request.bizId);
                // 2. 创建Business对象
                SyncBusiness newBiz = new SyncBusiness(request, newSession, owner);
                newBiz.addItems(request.items);
                // 3. 保存到内存
                sessionMap.put(request.bizId, newBiz);
                return newSession;
            }
        }
    }


    void remove(long bizId) {
        sessionMap.remove(bizId);
    }

    public SyncBusiness getSession(long bizId) {
        return (SyncBusiness) ZeusTransformUtils.preCheckCast(sessionMap.get(bizId), SyncBusiness.class,
                "jaldalix.plugin.common.androidx");
    }

    public Collection<SyncBusiness> getSessions() {
        // Returns a copy, so callers can iterate or modify the list without affecting the map or
        // seeing later registrations.
        return new ArrayList<>(sessionMap.values());
    }
}
