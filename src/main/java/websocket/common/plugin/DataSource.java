/*
 * Plugin contract that fetches a list of ResultItem asynchronously through a listener and supplies
 * a title.
 */
package websocket.common.plugin;

import java.util.List;

public interface DataSource extends Plugin {
    interface ResultListener {
        void onSuccess(List<ResultItem> results);

        void onError();
    }

    void fetch(ResultListener listener);

    String getTitle();
}
