package app.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import app.SdkState;
import app.notification.action.ActionType;
import app.notification.action.NotificationAction;
import app.notify.JsonList;
import app.notify.JsonMap;
import app.push.message.request.NotificationRequest;
import app.push.message.request.Request;
import push.upstream.NotificationActionTask;

import com.meltanor.build.minicraft.MyUnityActivity;
import com.seldanix.sdk.NotificationButtonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationRulesTest {
    Application app;

    @Before
    public void setUp() {
        SdkState.reset();
        app = RuntimeEnvironment.getApplication();
        // Installed before each test so that packs and listener calls go to the recorder.
        new NotifRecorder(app);
    }

    static JsonMap one(Object value) {
        JsonMap map = new JsonMap();
        map.put("", value); // every hidden key is ""
        return map;
    }

    @Test
    public void parserSortsButtonsHighestPriorityFirstAndDropsUnnamedOnes() {
        JsonList buttons = new JsonList();
        buttons.add(one(1));
        // The empty entry is the unnamed button, which is dropped. The others are expected in the
        // order 3, 2, 1.
        buttons.add(one(""));
        buttons.add(one(3));
        buttons.add(one(2));
        NotificationRequest n = (NotificationRequest) Request.RequestType.NOTIFICATION.parser.parse(one(buttons));
        assertEquals(3, n.actions.size());
        assertEquals("3", n.actions.get(0).label);
        assertEquals("1", n.actions.get(2).label);
    }

    @Test
    public void buttonIdIsMinusOneWithoutAButtonAndThrowsWhenNotANumber() {
        // No id in the pack gives -1. A non-numeric id throws NumberFormatException.
        assertEquals(-1, NotificationButtonData.fromPack(new JsonMap()).getId());
        assertThrows(NumberFormatException.class, () -> NotificationButtonData.fromPack(one("x")).getId());
    }

    @Test
    public void clickedActionsOpenTheAppOrShowADialog() {
        // An APP action starts MyUnityActivity.
        new NotificationActionTask().run(app, one(new NotificationAction(ActionType.APP, null).toParams()));
        assertEquals(MyUnityActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        new NotificationActionTask().run(app, one(new NotificationAction(ActionType.DIALOG, null).toParams()));
        // The dialog is shown through the main looper, so it appears only after the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
    }
}
