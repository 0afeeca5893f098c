/*
 * One class serves three callback roles, and which role an instance plays is fixed at
 * construction. onMethodCall routes channel calls to update handling on an UpdateHelper, to call
 * routing on a CallAudio, or on to VideoTextures. reply unpacks a key-event JSON answer for an
 * EventResponseHandler held one level down. construct builds objects for Gson, either through a
 * no-argument Constructor or by allocation without any constructor.
 */
package bridge;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;

import app.braveza.mobile.CallAudio;
import app.braveza.mobile.VideoTextures;

import channel.MethodInvocation;
import channel.NamedChannel;

import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.UnsafeAllocator;
import com.google.gson.internal.reflect.ReflectionHelper;

import io.flutter.embedding.engine.systemchannels.KeyEventChannel;
import io.flutter.plugin.common.BasicMessageChannel;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import reply.ResultSink;

/*
 * Shared callback class; the kind selects which behaviour runs on the payload.
 */
public final class NativeHandler implements NamedChannel.MethodCallHandler, BasicMessageChannel.Reply, ObjectConstructor<Object> {
    /**
     * Which kind goes with which payload: construct() takes 4 for a Constructor and any other kind
     * for a Class. onMethodCall takes 0 for UpdateHelper, 1 for CallAudio and any other kind for
     * VideoTextures. reply() expects a NativeHandler whose payload is an EventResponseHandler. A
     * mismatched payload fails with ClassCastException at the cast.
     */
    public final int kind;
    /**
     * Typed Object and cast at each use; both fields are final, so an instance never changes role.
     */
    public final Object payload;

    public NativeHandler(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public Object construct() {
        // Case 4 returns or throws on every path, so it never falls into the default.
        switch (kind) {
            case 4: {
                Constructor<?> constructor = (Constructor<?>) payload;
                try {
                    // A null argument array means zero arguments, so the constructor must take
                    // none. An InvocationTargetException is rethrown with its cause, so the
                    // exception raised inside the constructor body is what surfaces.
                    return constructor.newInstance((Object[]) null);
                } catch (InstantiationException e) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e);
                } catch (InvocationTargetException e2) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e2.getCause());
                } catch (IllegalAccessException e3) {
                    throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.12.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e3);
                }
            }
            default: {
                Class<?> type = (Class<?>) payload;
                try {
                    // No constructor runs here, so every field keeps its default value (0, false,
                    // null) until it is filled later.
                    return UnsafeAllocator.INSTANCE.newInstance(type);
                } catch (Exception e) {
                    throw new RuntimeException("Unable to create instance of " + type + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
                }
            }
        }
    }

    @Override
    public void reply(Object obj) {
        // handled starts false, so a null reply or a malformed message reports the key as not
        // handled.
        boolean handled = false;
        NativeHandler handler = (NativeHandler) this.payload;

        if (obj != null) {
            try {
                // obj must be a JSONObject. A missing or non-boolean "handled" entry throws
                // JSONException, which is only logged and leaves false.
                handled = ((JSONObject) obj).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventChannel.EventResponseHandler) handler.payload).onFrameworkResponse(handled);
    }

    @Override
    public void onMethodCall(MethodInvocation methodCall, ResultSink result) {
        switch (kind) {
            case 0: {
                // This is the helper passed in by UpdateHelper's messenger constructor, which
                // registers this handler for its channel.
                UpdateHelper helper = (UpdateHelper) payload;

                Context context = helper.context;

                // A null invocation throws NullPointerException here, before any reply is sent.
                methodCall.getClass();

                try {
                    switch (methodCall.method) {
                        case "canInstall": {
                            Boolean canInstall;
                            // Reports whether this app is currently allowed to request package
                            // installs.
                            canInstall = context.getPackageManager().canRequestPackageInstalls();
                            result.success(canInstall);
                            return;

                        }
                        case "allowInstall": {
                            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an
                            // Activity. The reply comes once the settings screen starts,
                            // not after the user chooses.
                            context.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            result.success(null);
                            return;

                        }
                        case "metered": {
                            Boolean isActiveNetworkMetered = context.getSystemService(ConnectivityManager.class).isActiveNetworkMetered();
                            result.success(isActiveNetworkMetered);
                            return;

                        }
                        case "install": {
                            // The argument must be a String path. A null argument throws
                            // NullPointerException at getClass, which the catches below don't
                            // handle, so it leaves onMethodCall.
                            Object apkPath = methodCall.arguments;
                            apkPath.getClass();
                            // FileProvider throws IllegalArgumentException for a file outside its
                            // configured paths; that is caught below and reported as a "file"
                            // error.
                            helper.installApk(new File((String) apkPath));
                            result.success(null);
                            return;

                        }
                        default: {
                            result.notImplemented();
                            return;
                        }
                    }
                } catch (ActivityNotFoundException e) {
                    // Thrown by startActivity when no activity handles the settings or install
                    // intent; the caller gets the error code "unavailable" with the exception
                    // message.
                    String message = e.getMessage();
                    result.error("unavailable", message, null);

                } catch (IllegalArgumentException e2) {
                    String message = e2.getMessage();
                    result.error("file", message, null);
                }
                return;
            }
            case 1: {
                CallAudio audio = (CallAudio) payload;
                methodCall.getClass();

                String method = methodCall.method;
                // The hash only narrows the choice, and each branch confirms with equals. Only the
                // exact names routes, meter and setRoute are handled; any other name, even one
                // with a matching hash, ends at notImplemented.
                int hash = method.hashCode();

                if (hash != -925132982) {
                    if (hash != 103787401) {
                        if (hash == 1403417351 && method.equals("setRoute")) {
                            Object routeId = methodCall.arguments;
                            routeId.getClass();
                            // The argument must be a Number, and intValue drops any fraction. The
                            // id is stored as the chosen device first, then selectDevice applies
                            // it.
                            audio.communicationDeviceId = Integer.valueOf(((Number) routeId).intValue());
                            audio.selectDevice();
                            result.success(null);
                            return;

                        }
                    } else if (method.equals("meter")) {
                        // meter only acknowledges with null and does no work.
                        result.success(null);
                        return;

                    }
                } else if (method.equals("routes")) {
                    // The same list that CommDeviceListener pushes to the event listener when the
                    // device changes.
                    ArrayList audioDevices = audio.getDeviceList();
                    result.success(audioDevices);
                    return;

                }
                result.notImplemented();
                return;
            }
            default: {
                // Every kind other than 0 and 1 lands here, and the invocation and reply sink are
                // passed on unchanged for VideoTextures to answer.
                VideoTextures.onMethodCall((VideoTextures) payload, methodCall, result);
            }

        }

    }
}
