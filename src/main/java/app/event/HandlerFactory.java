package app.event;

import android.content.Context;

public interface HandlerFactory {
    EventHandler createHandler(Context context);
}
