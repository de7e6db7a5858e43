/*
 * Sends the device registration upstream, steered by the token state in PushConfig. State 0
 * schedules RegisterFcmTask instead, and state 2 returns SUCCESS. State 1 builds a RegisterMessage
 * and sends it with UpstreamSender, and any other value fails. After a send attempt, or after
 * finding no token, the task returns RESCHEDULE, so runs repeat until one sees a state other than
 * 1.
 */
package push.upstream;

import app.text.StringHelper;
import app.push.PushConfig;
import app.device.model.DeviceIdentifier;
import app.device.model.DeviceType;
import app.device.model.Platform;
import app.log.LogManager;
import app.storage.KeyValueStore;
import app.push.message2.RegisterMessage;
import app.messaging2.UpstreamSender;
import lib.messaging.client.task.ScheduledTask;
import lib.messaging.client.task.TaskResult;
import lib.messaging.client.task.TaskScheduler;
import app.job.settings.BackgroundTask;
import app.notify.IdGenerator;
import app.notify.JsonMap;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.seldanix.sdk.Constants;

@BackgroundTask
public class ServerRegisterTask implements ScheduledTask {

	@Override
	public TaskResult run(final Context context, JsonMap task) {
		int tokenState = PushConfig.getInstance(context).getTokenState();
		switch (tokenState) {
			case 0:
				LogManager.getInstance().info("Scheduling register task");
				// This run returns SUCCESS right after scheduling and does not wait for
				// RegisterFcmTask.
				TaskScheduler.getInstance(context).schedule(RegisterFcmTask.class, null, null);
				return TaskResult.SUCCESS;
			case 2:
				return TaskResult.SUCCESS;
			case 1:
				break;
			default:
				LogManager.getInstance().error("Invalid value for Sender Info Token State: %d", tokenState);
				return TaskResult.FAIL;
		}

		String fcmToken = PushConfig.getInstance(context).getToken();
		// With state 1 but no stored token, the state drops back to 0, so the rescheduled run
		// schedules RegisterFcmTask.
		if (fcmToken == null) {
			PushConfig config = PushConfig.getInstance(context);
			config.setTokenState(config.context, 0);
		} else {
			DeviceIdentifier identifier = new DeviceIdentifier(context);
			RegisterMessage registerMessage = new RegisterMessage();
			// The registration id is the device's unique id from DeviceIdentifier. The FCM token
			// goes in token and again in the outer pack.
			registerMessage.registrationId = identifier.getUniqueId();

			registerMessage.osVersion = Build.VERSION.RELEASE;
			boolean isTablet = (context.getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
			DeviceType deviceType = isTablet ? DeviceType.TABLET : DeviceType.PHONE;
			Platform android = Platform.ANDROID;
			registerMessage.deviceModel = Build.MODEL;
			registerMessage.manufacturer = Build.MANUFACTURER;
			registerMessage.token = PushConfig.getInstance(context).getToken();
			try {
				// If the package lookup fails, only a warning is logged and the app version fields
				// stay unset.
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				registerMessage.appVersion = pInfo.versionName;
				registerMessage.appVersionCode = pInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				LogManager.getInstance().warn("Getting application version failed");
			}
			registerMessage.sdkVersion = "2.0.0-beta03";
			registerMessage.sdkVersionCode = 10071901;
			// Reads the stored network type, falling back to a Constants default when nothing is
			// stored.
			registerMessage.networkType = KeyValueStore.getInstance(context).preferences.getString(Constants.get(""), Constants.get(""));
			try {
				Log.i("SeldaNix", "Trying to register to SeldaNix");
				// The pack wraps the message map, the token and a new IdGenerator.generate(15) id.
				// Send failures are logged and still end in RESCHEDULE.
				JsonMap upstreamSenderPack = new JsonMap();
				upstreamSenderPack.put(Constants.get(""), registerMessage.toMap());
				upstreamSenderPack.put(Constants.get(""), fcmToken);
				upstreamSenderPack.put(Constants.get(""), IdGenerator.generate(15));
				UpstreamSender sender = new UpstreamSender(context);
				sender.sendPack(upstreamSenderPack);
			} catch (Exception e) {
				String message = StringHelper.startBuilder("Sending Upstream Message failed in ServerRegisterTask class - ")
						.append(e.getLocalizedMessage())
						.toString();
				LogManager.getInstance().warn(message);
				Log.e("SeldaNix", "Sending upstream message failed", e);
			}
		}

		return TaskResult.RESCHEDULE;
	}
}
