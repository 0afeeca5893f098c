/*
 * Runs call audio. Activating a call switches to communication mode, takes transient audio focus
 * and routes output. Deactivating undoes all three and resets the choice made for the call. The
 * constructor hands this object to the focus, device and communication-device listeners and to
 * both channels. selectDevice and getDeviceList share the active flag, communicationDeviceId and
 * legacyDeviceId. From Android 12 routing goes through the communication-device API. Before it,
 * routing uses speakerphone and Bluetooth SCO, and legacyDeviceId records the chosen id because
 * the older API cannot report it. Every emit is skipped while listener is null.
 */
package app.braveza.mobile;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import bridge.AudioDeviceListener;
import bridge.AudioFocusListener;
import bridge.CommDeviceListener;
import bridge.NativeHandler;

import channel.EventEmitter;
import channel.NamedChannel;

import collect.Sets;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import lang.Equality;

import shared.DeviceKinds;

import sizing.Iterables;

import stream.StreamCallbacks;
import stream.StreamChannel;

import tuple.ValuePair;

/** Аудио звонка: аудио-фокус, режим и выбор устройства вывода (динамик, гарнитура, bluetooth). */
public final class CallAudio {
    /** Kind'ы, для которых в Dart отдаётся productName. */
    public static final Set wiredKinds = Sets.setOf(new String[]{"wired", "bluetooth"});

    /** Звонок активен. */
    public boolean active;

    /** Аудио-фокус потерян. */
    public boolean interrupted;

    /**
     * Receives the device list after each routing change. May be null, in which case nothing is
     * sent.
     */
    public EventEmitter listener;

    /** Устройство, выбранное для звонка (приоритетнее автоматического выбора). */
    public Integer communicationDeviceId;

    /** До Android 12: id устройства, выставленного через setSpeakerphoneOn/startBluetoothSco. */
    public Integer legacyDeviceId;

    public final AudioManager audioManager;
    public final AudioFocusRequest focusRequest;

    /**
     * The focus, device and communication-device listeners are registered here and live as long as
     * the AudioManager keeps them.
     */
    public CallAudio(Context context, BinaryMessenger messenger) {
        audioManager = context.getSystemService(AudioManager.class);
        Handler main = new Handler(Looper.getMainLooper());
        // Focus is requested as transient gain with voice-communication speech attributes. Focus
        // changes arrive on the main thread through the handler main.
        focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build())
                .setOnAudioFocusChangeListener(new AudioFocusListener(this), main)
                .build();
        new NamedChannel(messenger, "voiz/audio").setHandler(new NativeHandler(1, this));
        new StreamChannel(messenger, "voiz/audio/routes").setStreamHandler(new StreamCallbacks(5, this));
        // Device add and remove callbacks are delivered on the main looper, the same thread as
        // focus changes.
        audioManager.registerAudioDeviceCallback(new AudioDeviceListener(this), main);
        // The communication-device change listener exists only from Android 12, so older versions
        // rely on the device callback alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            audioManager.addOnCommunicationDeviceChangedListener(context.getMainExecutor(), new CommDeviceListener(this));
        }
    }

    /**
     * Returns only devices whose kind DeviceKinds recognises. From Android 12 the system's
     * communication list is used as is. Before it, all outputs are taken, earpiece is dropped when
     * a wired device is present, and duplicates are removed. Example: earpiece, speaker, wired
     * "H1", wired "H1" → earpiece removed → speaker, wired "H1".
     */
    public final ArrayList<AudioDeviceInfo> getAvailableDevices() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ArrayList<AudioDeviceInfo> devices = new ArrayList<>();
            for (AudioDeviceInfo device : audioManager.getAvailableCommunicationDevices()) {
                if (DeviceKinds.toKind(device) != null) {
                    devices.add(device);
                }
            }
            return devices;
        }
        ArrayList<AudioDeviceInfo> outputs = new ArrayList<>();
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (DeviceKinds.toKind(device) != null) {
                outputs.add(device);
            }
        }
        boolean hasWired = false;
        for (AudioDeviceInfo device : outputs) {
            if (Equality.areEqual(DeviceKinds.toKind(device), "wired")) {
                hasWired = true;
                break;
            }
        }
        // При подключённой проводной гарнитуре earpiece из списка убираем.
        ArrayList<AudioDeviceInfo> filtered = new ArrayList<>();
        for (AudioDeviceInfo device : outputs) {
            if (hasWired && Equality.areEqual(DeviceKinds.toKind(device), "earpiece")) {
                continue;
            }
            filtered.add(device);
        }
        // Дедуп по паре (kind, productName).
        HashSet<ValuePair> seen = new HashSet<>();
        ArrayList<AudioDeviceInfo> unique = new ArrayList<>();
        for (AudioDeviceInfo device : filtered) {
            String kind = DeviceKinds.toKind(device);
            CharSequence productName = device.getProductName();
            // seen.add returns false when an equal pair is already stored, so only the first
            // device of each (kind, productName) pair is kept and list order is preserved.
            if (seen.add(new ValuePair(kind, productName))) {
                unique.add(device);
            }
        }
        return unique;
    }

    /**
     * Repeated calls with the same value do nothing, so activation and teardown each run once per
     * change.
     */
    public final void setActive(boolean active) {
        if (active == this.active) {
            return;
        }
        // Must be set before selectDevice, which only routes while active is true.
        this.active = active;
        AudioManager manager = audioManager;
        if (active) {
            // Mode is set before focus and routing so the chosen device applies to communication
            // audio.
            manager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            manager.requestAudioFocus(focusRequest);
            selectDevice();
            return;
        }
        manager.abandonAudioFocusRequest(focusRequest);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Before Android 12 routing is undone by hand: speakerphone off, SCO stopped if on,
            // and the remembered id forgotten.
            manager.clearCommunicationDevice();
        } else {
            manager.setSpeakerphoneOn(false);
            if (manager.isBluetoothScoOn()) {
                manager.setBluetoothScoOn(false);
                manager.stopBluetoothSco();
            }
            legacyDeviceId = null;
        }
        manager.setMode(AudioManager.MODE_NORMAL);
        // Clearing the chosen device makes the next call start from the automatic priority again.
        communicationDeviceId = null;
        // Resets a lost-focus state, which also notifies native code if it was set.
        setInterrupted(false);
        EventEmitter listener = this.listener;
        if (listener != null) {
            // While inactive getDeviceList marks no entry active, so Dart sees routing as
            // released.
            listener.emit(getDeviceList());
        }
    }

    /**
     * Only real changes reach native code, so duplicate focus events produce one notification.
     */
    public final void setInterrupted(boolean value) {
        if (value == interrupted) {
            return;
        }
        interrupted = value;
        nativeInterrupted(value);
    }

    /** Выбор устройства вывода и отправка актуального списка в Dart. */
    public final void selectDevice() {
        // Without an active call nothing is routed, but Dart still gets a fresh list, for example
        // after a device is plugged in.
        if (!active) {
            EventEmitter listener = this.listener;
            if (listener != null) {
                listener.emit(getDeviceList());
            }
            return;
        }
        ArrayList<AudioDeviceInfo> devices = getAvailableDevices();
        // Приоритет: выбранное устройство → последнее bluetooth → последнее wired → первый динамик.
        AudioDeviceInfo target = null;
        // A chosen id that is no longer available matches nothing and falls through to automatic
        // choice.
        for (AudioDeviceInfo device : devices) {
            Integer selected = communicationDeviceId;
            if (selected != null && device.getId() == selected.intValue()) {
                target = device;
                break;
            }
        }
        if (target == null) {
            // Searching from the end picks the most recently listed device. Example: speaker, bt
            // A, wired B, bt C with no choice → bt C.
            ListIterator<AudioDeviceInfo> iterator = devices.listIterator(devices.size());
            while (iterator.hasPrevious()) {
                AudioDeviceInfo device = iterator.previous();
                if (Equality.areEqual(DeviceKinds.toKind(device), "bluetooth")) {
                    target = device;
                    break;
                }
            }
        }
        if (target == null) {
            ListIterator<AudioDeviceInfo> iterator = devices.listIterator(devices.size());
            while (iterator.hasPrevious()) {
                AudioDeviceInfo device = iterator.previous();
                if (Equality.areEqual(DeviceKinds.toKind(device), "wired")) {
                    target = device;
                    break;
                }
            }
        }
        // Earpiece is never picked automatically. If no speaker exists either, target stays null
        // and routing is left unchanged.
        if (target == null) {
            for (AudioDeviceInfo device : devices) {
                if (Equality.areEqual(DeviceKinds.toKind(device), "speaker")) {
                    target = device;
                    break;
                }
            }
        }
        if (target != null) {
            int targetId = target.getId();
            Integer currentId = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                AudioDeviceInfo current = audioManager.getCommunicationDevice();
                if (current != null) {
                    currentId = current.getId();
                }
            } else {
                currentId = legacyDeviceId;
            }
            // Routing is skipped when the target is already current, avoiding a needless switch. A
            // null current id always forces the switch.
            if (currentId == null || targetId != currentId.intValue()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    audioManager.setCommunicationDevice(target);
                } else {
                    boolean isBt = Equality.areEqual(DeviceKinds.toKind(target), "bluetooth");
                    // Speakerphone is on only for a speaker target, so choosing wired, Bluetooth
                    // or earpiece turns it off.
                    audioManager.setSpeakerphoneOn(Equality.areEqual(DeviceKinds.toKind(target), "speaker"));
                    if (isBt) {
                        // SCO is started before it is flagged on. Leaving Bluetooth stops SCO only
                        // if it is running.
                        audioManager.startBluetoothSco();
                        audioManager.setBluetoothScoOn(true);
                    } else if (audioManager.isBluetoothScoOn()) {
                        audioManager.setBluetoothScoOn(false);
                        audioManager.stopBluetoothSco();
                    }
                    // Before Android 12 there is no getter for the routed device, so this id is
                    // what later comparisons and the active flag read.
                    legacyDeviceId = target.getId();
                }
            }
        }
        // The list is sent even when no target was found, so Dart always reflects the current
        // devices.
        EventEmitter listener = this.listener;
        if (listener != null) {
            listener.emit(getDeviceList());
        }
    }

    /**
     * Each entry holds id, kind, name and active. The current id is read only during a call, so
     * outside one every entry is inactive.
     */
    public final ArrayList<Map<String, Object>> getDeviceList() {
        Integer current = null;
        if (active) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                AudioDeviceInfo device = audioManager.getCommunicationDevice();
                if (device != null) {
                    current = device.getId();
                }
            } else {
                current = legacyDeviceId;
            }
        }
        ArrayList<AudioDeviceInfo> devices = getAvailableDevices();
        ArrayList<Map<String, Object>> result = new ArrayList<>(Iterables.sizeOf(devices));
        for (AudioDeviceInfo device : devices) {
            String kind = DeviceKinds.toKind(device);
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("id", device.getId());
            entry.put("kind", kind);
            // Имя отдаём только для wired/bluetooth.
            entry.put("name", wiredKinds.contains(kind) ? device.getProductName().toString() : "");
            // Matched by id against the routed device, so at most one entry is active unless ids
            // repeat.
            entry.put("active", current != null && device.getId() == current.intValue());
            result.add(entry);
        }
        return result;
    }

    /**
     * Implemented in native code and called only when the interrupted state changes.
     */
    private final native void nativeInterrupted(boolean value);
}
