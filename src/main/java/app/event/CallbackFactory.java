package app.event;

import android.content.Context;

public interface CallbackFactory {
    ResultCallback createCallback(Context context);
}
