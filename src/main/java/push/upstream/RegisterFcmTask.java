/*
 * Obtains the Firebase installation id and FCM token, then passes the token to
 * RegistrationHandler.onTokenReceived. The two asynchronous lookups are joined with a
 * CountDownLatch. The instance id is saved in KeyValueStore preferences, and the static registered
 * flag makes later runs in the same process return SUCCESS at once. A null id, an empty token or
 * any exception yields RESCHEDULE.
 */
package push.upstream;

import app.text.StringHelper;
import app.push.PushConfig;
import app.log.LogExtras;
import app.log.LogManager;
import app.storage.KeyValueStore;
import app.push.handler.RegistrationHandler;
import lib.messaging.client.task.ScheduledTask;
import lib.messaging.client.task.TaskResult;
import app.job.settings.BackgroundTask;
import app.notify.JsonMap;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.seldanix.sdk.SeldaNix;

import java.util.concurrent.CountDownLatch;

@BackgroundTask
public class RegisterFcmTask implements ScheduledTask {
	/**
	 * Set only after onTokenReceived returns. Being static, it lasts only as long as the process,
	 * so a new process registers again.
	 */
	public static boolean registered;

	@Override
	public TaskResult run(final Context context, JsonMap task) {

		try {
			if (registered) {
				LogManager.getInstance().debug("Skipping FCM registration");
				return TaskResult.SUCCESS;
			}
			Task<String> myTask = FirebaseInstallations.getInstance(SeldaNix.getFirebaseApp(context)).getId();
			// Tasks.await blocks this thread until the id task finishes and throws if the task
			// failed; the outer catch turns that into RESCHEDULE.
			String instanceId = Tasks.await(myTask);
			if (instanceId == null) {
				return TaskResult.RESCHEDULE;
			}
			final String[] token = {""};
			final String[] instances = {""};
			// Each listener counts down on success and on failure, so the await below returns once
			// both fetches have answered, whatever their outcome.
			final CountDownLatch answered = new CountDownLatch(2);
			FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
				@Override
				public void onComplete(Task<String> task) {
					if (task.isSuccessful()) {
						token[0] = task.getResult();
					} else {
						LogManager.getInstance().error("Fetching FCM registration token failed", task.getException());
					}
					answered.countDown();
				}
			});
			FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
				@Override
				public void onComplete(Task<String> task) {
					if (task.isSuccessful()) {
						instances[0] = task.getResult();
					} else {
						LogManager.getInstance().error("Fetching FCM registration instanceId failed", task.getException());
					}
					answered.countDown();
				}
			});

			// wait until the asynchronous token and id requests are answered
			answered.await();

			// Only the token is checked; an empty instance id is still saved and registration goes
			// on.
			if (token[0].isEmpty()) {
				LogManager.getInstance().info("Obtaining Firebase token failed, will reschedule to try again");
				Log.w("SeldaNix", "Obtaining Firebase token failed, rescheduling to try again");
				return TaskResult.RESCHEDULE;
			}
			PushConfig config = PushConfig.getInstance(context);
			KeyValueStore.getInstance(config.context).preferences.edit().putString("$instance_id", instances[0]).apply();
			// A failure to fetch the sender id is only logged and does not stop registration.
			try {
				String senderId = config.fetchSenderId(context);
				LogExtras extras = new LogExtras("Instance ID", instances[0], "Sender ID", senderId, "Token", token[0]);
				LogManager.getInstance().info("Firebase Instance Id ready", extras);

			} catch (Exception e) {
				LogManager.getInstance().error("Failed to get sender id", e);
			}

			Log.i("SeldaNix", "Firebase token obtained, starting seldanix registration");
			RegistrationHandler handler = new RegistrationHandler(context);
			handler.onTokenReceived(token[0]);
			registered = true;
			return TaskResult.SUCCESS;
		} catch (final Exception e) {
			String message = StringHelper
					.startBuilder("Registering FCM failed - ")
					.append(e.getLocalizedMessage())
					.toString();
			LogExtras extras = new LogExtras("Message", e.getMessage());
			LogManager.getInstance().warn(message, extras);
			Log.e("SeldaNix", "Obtaining FCM token failed: " + e.getLocalizedMessage(), e);
			return TaskResult.RESCHEDULE;
		}
	}
}
