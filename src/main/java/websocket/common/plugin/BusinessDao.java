/*
 * Saves business rows and reads them back by business id.
 */
package websocket.common.plugin;

import java.util.List;

/**
 * Queries of t_business.
 */
public interface BusinessDao {
    void insertBusinessInfo(SyncInfo[] infos);

    List<SyncInfo> queryByIds(Long[] ids);
}
