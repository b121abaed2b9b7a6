package host;

import android.os.Binder;
import android.os.IInterface;

import com.android.internal.telephony.ISms;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;

/**
 * Stand-in for the phone's SMS service ("isms"), which Robolectric lacks: without it SmsManager
 * refuses to split or send. It accepts every call; Robolectric's SmsManager shadow records the
 * messages the app sends.
 */
public class SmsService {

    public static void install() {
        Object service = Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[]{ISms.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) {
                        return new Binder();
                    }
                    if (method.getName().equals("getPreferredSmsSubscription")) {
                        return 1;
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? false : type == int.class ? 0 : type == long.class ? 0L : null;
                });
        ShadowServiceManager.addBinderService("isms", ISms.class, (IInterface) service);
    }
}
