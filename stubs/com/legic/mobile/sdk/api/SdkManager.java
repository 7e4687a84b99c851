// Stand-in for the credential SDK's manager: com.legic.mobile.sdk.api is served by no registry, and behind
// it stand a credential backend and a Bluetooth door reader. This class plays all three in memory for the
// life of the process, with the settings of legic-backend.properties (class path), and answers every
// call through the registered listeners from one background thread.
package com.legic.mobile.sdk.api;

import android.util.Log;

import com.legic.mobile.sdk.api.exception.SdkException;
import com.legic.mobile.sdk.api.listener.BackendEventListener;
import com.legic.mobile.sdk.api.listener.LcMessageEventListener;
import com.legic.mobile.sdk.api.listener.NeonFileEventListener;
import com.legic.mobile.sdk.api.listener.ReaderEventListener;
import com.legic.mobile.sdk.api.types.LcConfirmationMethod;
import com.legic.mobile.sdk.api.types.LcMessageMode;
import com.legic.mobile.sdk.api.types.NeonFile;
import com.legic.mobile.sdk.api.types.NeonFileDefaultMode;
import com.legic.mobile.sdk.api.types.NeonFileParameter;
import com.legic.mobile.sdk.api.types.NeonFileState;
import com.legic.mobile.sdk.api.types.RfInterface;
import com.legic.mobile.sdk.api.types.SdkStatus;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SdkManager {
    public static final String SMS_LOG_TAG = "LegicBackendSms";
    private static final String KEY_PARAMETER = "MACRegistrationKey";
    private static final int LC_PROJECT_ID = 1;
    private static final long LATENCY_MS = 250;
    private static final long POLL_DELAY_MS = 300;
    private static final SdkStatus OK = new SdkStatus(true, 0, "");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final ScheduledThreadPoolExecutor EVENTS = new ScheduledThreadPoolExecutor(1, r -> {
        Thread thread = new Thread(r, "sdk-events");
        thread.setDaemon(true);
        return thread;
    });
    private static final SdkManager INSTANCE = new SdkManager();

    private final List<BackendEventListener> backendListeners = new CopyOnWriteArrayList<>();
    private final List<NeonFileEventListener> fileListeners = new CopyOnWriteArrayList<>();
    private final List<ReaderEventListener> readerListeners = new CopyOnWriteArrayList<>();
    private final List<LcMessageEventListener> lcMessageListeners = new CopyOnWriteArrayList<>();
    private final List<NeonFile> files = new ArrayList<>();
    private final List<String> requestedKeys = new ArrayList<>();
    private final List<NeonFile> removals = new ArrayList<>();
    private Properties settings = loadSettings();
    private boolean started;
    private boolean bleActive;
    private boolean readerInRange;
    private int readerSession;
    private int fileCount;
    private String phone;
    private String sentPhone;
    private String sentToken;
    private NeonFile requestFile;

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    // A fresh process and backend: no listeners, no registration, no files; null settings reloads the file.
    // Answers still queued for the old process are delivered first.
    public static void reset(Properties settings) {
        try {
            EVENTS.submit(() -> { }).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        synchronized (INSTANCE) {
            INSTANCE.settings = settings != null ? settings : loadSettings();
            INSTANCE.backendListeners.clear();
            INSTANCE.fileListeners.clear();
            INSTANCE.readerListeners.clear();
            INSTANCE.lcMessageListeners.clear();
            INSTANCE.files.clear();
            INSTANCE.requestedKeys.clear();
            INSTANCE.removals.clear();
            INSTANCE.started = INSTANCE.bleActive = INSTANCE.readerInRange = false;
            INSTANCE.fileCount = 0;
            INSTANCE.phone = INSTANCE.sentPhone = INSTANCE.sentToken = null;
            INSTANCE.requestFile = null;
        }
    }

    // True when no answer is queued or on its way.
    public static boolean isIdle() {
        return EVENTS.getQueue().isEmpty() && EVENTS.getActiveCount() == 0;
    }

    private static Properties loadSettings() {
        Properties settings = new Properties();
        try (InputStream in = SdkManager.class.getResourceAsStream("/legic-backend.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return settings;
    }

    public synchronized void start() {
        started = true;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized boolean isRegisteredToBackend() {
        return phone != null;
    }

    /**
     * Answers from the interface alone, so only BLE peripheral counts as supported on any device,
     * unlike the real SDK, which asks the device's hardware.
     */
    public boolean isRfInterfaceHardwareSupported(RfInterface rfInterface) {
        return rfInterface == RfInterface.BLE_PERIPHERAL;
    }

    public synchronized void initiateRegistrationWithBackend(String phoneNumber, LcConfirmationMethod method) {
        boolean valid = phoneNumber.matches("\\+[0-9]{8,15}");
        if (valid) {
            sentPhone = phoneNumber;
            sentToken = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
            Log.i(SMS_LOG_TAG, "SMS to " + phoneNumber + ": " + sentToken);
        }
        SdkStatus status = valid ? OK : new SdkStatus(false, 69300, "No SMS can go to " + phoneNumber);
        post(() -> backendListeners.forEach(l -> l.backendRegistrationInitializedEvent(status)));
    }

    // The phone then holds the request file and, at its next synchronisation, the keys the settings give it.
    // Before any SMS was sent there is no registration to finish.
    public synchronized void registerWithBackend(String token) throws SdkException {
        if (sentPhone == null) throw new SdkException();
        boolean valid = sentToken != null && sentToken.equals(token);
        if (valid) {
            phone = sentPhone;
            sentToken = null;
            requestFile = new NeonFile(new byte[0], "reqMAC", LC_PROJECT_ID, new HashMap<>(), NeonFileState.AVAILABLE);
            files.add(requestFile);
            for (String name : settings.stringPropertyNames()) {
                if (name.startsWith("phone.") && digits(settings.getProperty(name)).equals(digits(phone))) {
                    requestedKeys.add(name.substring("phone.".length()));
                }
            }
        }
        SdkStatus status = valid ? OK : new SdkStatus(false, 49010, "Wrong token");
        post(() -> backendListeners.forEach(l -> l.backendRegistrationFinishedEvent(status)));
    }

    public void synchronizeWithBackend() {
        EVENTS.execute(this::synchronize);
    }

    private void synchronize() {
        emit(() -> backendListeners.forEach(BackendEventListener::backendSynchronizeStartEvent));
        List<NeonFile> changed = new ArrayList<>();
        SdkStatus status;
        synchronized (this) {
            status = phone != null ? OK : new SdkStatus(false, 40100, "Not registered");
            for (String key : requestedKeys) {
                String site = settings.getProperty("key." + key);
                if (site == null) {
                    requestFile.setFileState(NeonFileState.REJECTED);
                    changed.add(requestFile);
                } else {
                    NeonFile file = accessFile(key, Integer.parseInt(site.trim()));
                    files.add(file);
                    changed.add(file);
                }
            }
            for (NeonFile file : removals) {
                file.setFileState(NeonFileState.REMOVED);
                files.remove(file);
                changed.add(file);
            }
            requestedKeys.clear();
            removals.clear();
        }
        for (NeonFile file : changed) {
            emit(() -> fileListeners.forEach(l -> l.backendNeonFileChangedEvent(file)));
        }
        emit(() -> backendListeners.forEach(l -> l.backendSynchronizeDoneEvent(status)));
    }

    // fileId: type 0x10, a running number, the site id in bytes 8 to 11.
    private NeonFile accessFile(String key, int site) {
        byte[] fileId = ByteBuffer.allocate(12).put(0, (byte) 0x10).putInt(4, ++fileCount).putInt(8, site).array();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, String> metaData = new HashMap<>();
        metaData.put(KEY_PARAMETER, key);
        metaData.put("lastUpdated", format.format(new Date()));
        putImage(metaData, "MAC_FrontImage", settings.getProperty("front." + key));
        putImage(metaData, "MAC_BackImage", settings.getProperty("back." + key));
        return new NeonFile(fileId, "access", LC_PROJECT_ID, metaData, NeonFileState.DEPLOYED);
    }

    // A card face: an image file beside the settings on the class path, sent as Base64 text.
    private static void putImage(Map<String, String> metaData, String name, String fileName) {
        if (fileName == null) {
            return;
        }
        try (InputStream in = SdkManager.class.getResourceAsStream("/" + fileName.trim())) {
            if (in == null) {
                throw new IllegalStateException("No image file " + fileName);
            }
            metaData.put(name, Base64.getEncoder().encodeToString(in.readAllBytes()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized List<NeonFile> getAllNeonFiles() {
        return new ArrayList<>(files);
    }

    public synchronized List<NeonFile> getAllNeonFilesWithState(NeonFileState state) {
        List<NeonFile> result = new ArrayList<>();
        for (NeonFile file : files) {
            if (file.getFileState() == state) {
                result.add(file);
            }
        }
        return result;
    }

    // The backend takes a request when it answers it, so the answer always comes before the
    // synchronisation that applies it.
    public synchronized void requestAddNeonFile(NeonFile file, List<NeonFileParameter> parameters) {
        boolean valid = file != null && file == requestFile;
        SdkStatus status = valid ? OK : new SdkStatus(false, 40400, "No request file");
        post(() -> {
            if (valid) {
                synchronized (this) {
                    for (NeonFileParameter parameter : parameters) {
                        if (parameter.getName().equals(KEY_PARAMETER)) {
                            requestedKeys.add(parameter.getValue());
                        }
                    }
                    requestFile.setFileState(NeonFileState.AVAILABLE);
                }
            }
            fileListeners.forEach(l -> l.backendRequestAddNeonFileDoneEvent(status));
        });
    }

    // Taken when answered, as an added file is.
    public synchronized void requestRemoveNeonFile(NeonFile file) {
        boolean valid = file != requestFile && files.contains(file);
        SdkStatus status = valid ? OK : new SdkStatus(false, 40400, "No such file");
        post(() -> {
            if (valid) {
                synchronized (this) {
                    removals.add(file);
                }
            }
            fileListeners.forEach(l -> l.backendRequestRemoveNeonFileDoneEvent(status));
        });
    }

    public synchronized void setNeonFileActive(NeonFile file, boolean active) {
        file.setActivated(active);
        updateReaderRange();
    }

    // The one reader here reads the active file, so default and addressing settings change nothing.
    public void setNeonFileDefaultActive(NeonFile file, NeonFileDefaultMode mode, boolean active) {
    }

    public void setLcProjectAddressingModeActive(boolean active) {
    }

    public synchronized void setRfInterfaceActive(RfInterface rfInterface, boolean active) {
        bleActive = active;
        updateReaderRange();
    }

    // The reader polls once each time the phone comes in range: Bluetooth on and a file active.
    private void updateReaderRange() {
        boolean inRange = bleActive && activeFile() != null && readerSite() != null;
        if (inRange && !readerInRange) {
            int session = ++readerSession;
            EVENTS.schedule(() -> poll(session), POLL_DELAY_MS, TimeUnit.MILLISECONDS);
        }
        readerInRange = inRange;
    }

    private void poll(int session) {
        synchronized (this) {
            if (session != readerSession || !readerInRange) {
                return;
            }
        }
        emit(() -> lcMessageListeners.forEach(l -> l.readerLcMessagePollingEvent(LcMessageMode.PLAIN, RfInterface.BLE_PERIPHERAL)));
    }

    // The reader answers a TLV message whose first value is 0 when it lets the user in (command tag 0, value 1).
    public synchronized void sendLcMessageToReader(byte[] data, LcMessageMode mode, RfInterface rfInterface) {
        NeonFile file = activeFile();
        boolean granted = data.length > 2 && data[0] == 0 && data[2] == 1 && file != null
                && file.getFileState() == NeonFileState.DEPLOYED
                && Integer.valueOf(ByteBuffer.wrap(file.getFileId()).getInt(8)).equals(readerSite());
        byte[] answer = {0, 1, (byte) (granted ? 0 : 1)};
        post(() -> lcMessageListeners.forEach(l -> l.readerLcMessageEvent(answer, mode, rfInterface)));
    }

    private NeonFile activeFile() {
        for (NeonFile file : files) {
            if (file.isActivated()) {
                return file;
            }
        }
        return null;
    }

    private Integer readerSite() {
        String site = settings.getProperty("reader.site");
        return site == null ? null : Integer.valueOf(site.trim());
    }

    private static String digits(String number) {
        return number.replaceAll("[^0-9]", "");
    }

    private void post(Runnable callback) {
        EVENTS.execute(() -> emit(callback));
    }

    // Answers come one at a time, as over a network, so that each reaches the app on its own.
    private void emit(Runnable callback) {
        callback.run();
        try {
            Thread.sleep(LATENCY_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void registerForBackendEvents(BackendEventListener listener) {
        backendListeners.add(listener);
    }

    public void unregisterForBackendEvents(BackendEventListener listener) {
        backendListeners.remove(listener);
    }

    public void registerForNeonFileEvents(NeonFileEventListener listener) {
        fileListeners.add(listener);
    }

    public void unregisterForNeonFileEvents(NeonFileEventListener listener) {
        fileListeners.remove(listener);
    }

    public void registerForReaderEvents(ReaderEventListener listener) {
        readerListeners.add(listener);
    }

    public void unregisterForReaderEvents(ReaderEventListener listener) {
        readerListeners.remove(listener);
    }

    public void registerForLcMessageEvents(LcMessageEventListener listener) {
        lcMessageListeners.add(listener);
    }
}
