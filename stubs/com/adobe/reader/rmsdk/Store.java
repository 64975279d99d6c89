// Stand-in for the native RMSDK: the library, records, activations and sync, kept in files.
package com.adobe.reader.rmsdk;

import com.adobe.reader.utils.MulticastDelegate;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Everything lives under {@code <appFolder>/rmsdk/}: one properties file per library record in
 * {@code records/}, the device's activations in {@code activations.txt} (userId, username,
 * authProvider, tab-separated) and its default user in {@code default_user.txt}. The sign-in
 * server's accounts are read from {@code accounts.txt} and never written. Delegates are invoked
 * outside the lock, so that their callbacks may call back in.
 */
final class Store {
    private static final String ADEPT_NS = "http://ns.adobe.com/adept";
    private static final String ANONYMOUS = "anonymous";
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "RMSDK");
        thread.setDaemon(true);
        return thread;
    });

    private static File sFolder;
    private static final List<Record> sRecords = new ArrayList<>();
    private static int sNextId;
    private static long sPurchasedTag;
    private static long sBorrowedTag;
    private static long sContentRecord;
    private static final List<String[]> sActivations = new ArrayList<>();
    private static String sDefaultUser;

    /** A library record: its book's path, times, metadata ("meta.<key>") and private data ("data.<ns>#<key>"). */
    static final class Record {
        final String mId;
        final File mFile;
        final Properties mData = new Properties();
        final List<Long> mTags = new ArrayList<>();
        long mHandle;

        Record(String id, File file) {
            mId = id;
            mFile = file;
        }

        String get(String key) {
            return mData.getProperty(key, "");
        }

        long time(String key) {
            String value = get(key);
            return value.isEmpty() ? 0 : Long.parseLong(value);
        }
    }

    static final class Tag {
        final String mId;

        Tag(String id) {
            mId = id;
        }
    }

    static final class Rights {
        final long mExpiration;

        Rights(long expiration) {
            mExpiration = expiration;
        }
    }

    /** An activation, deactivation or sync workflow; mPrompt is the state waiting for the app's answer. */
    static final class Workflow {
        final MulticastDelegate mDelegate;
        int mType;
        Types.ACTIVATION_STATE mPrompt;

        Workflow(MulticastDelegate delegate) {
            mDelegate = delegate;
        }
    }

    static Executor getExecutor() {
        return sExecutor;
    }

    /** Loads the library and activations of this app folder, dropping what an earlier folder left in memory. */
    static synchronized void sdk_initialize(String appFolder) {
        sFolder = new File(appFolder);
        for (String dir : new String[]{"books", "rmsdk/records", "rmsdk/annotations", "rmsdk/thumbnails"}) {
            new File(sFolder, dir).mkdirs();
        }
        sRecords.clear();
        sNextId = 1;
        sContentRecord = 0;
        sPurchasedTag = Handles.add(new Tag("adept::purchased"));
        sBorrowedTag = Handles.add(new Tag("adept::borrowed"));
        File[] files = new File(sFolder, "rmsdk/records").listFiles((d, name) -> name.endsWith(".properties"));
        Arrays.sort(files, Comparator.comparingInt(f -> Integer.parseInt(f.getName().replace(".properties", ""))));
        for (File file : files) {
            Record record = new Record(file.getName().replace(".properties", ""), file);
            try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
                record.mData.load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            sNextId = Integer.parseInt(record.mId) + 1;
            add(record);
        }
        sActivations.clear();
        for (String line : lines("activations.txt")) {
            sActivations.add(line.split("\t", -1));
        }
        List<String> defaultUser = lines("default_user.txt");
        sDefaultUser = defaultUser.isEmpty() ? null : defaultUser.get(0);
    }

    static synchronized void reader_setContentRecord(long record) {
        sContentRecord = record;
    }

    /** Adds a record for each book file in the library folder that has none yet. */
    static synchronized int library_getRecordCount() {
        File[] books = new File(sFolder, "books").listFiles((d, name) -> isBook(name));
        Arrays.sort(books);
        for (File book : books) {
            if (find(book.getPath()) == null) addRecord(book.getPath());
        }
        return sRecords.size();
    }

    static synchronized long library_getRecord(int index) {
        return sRecords.get(index).mHandle;
    }

    static synchronized long library_getPurchasedTag() {
        return sPurchasedTag;
    }

    static synchronized long library_getBorrowedTag() {
        return sBorrowedTag;
    }

    static String tag_getId(long tag) {
        return Handles.get(tag, Tag.class).mId;
    }

    static long rights_getDisplayExpiration(long rights) {
        return Handles.get(rights, Rights.class).mExpiration;
    }

    static void record_getPrivateData(long h, String ns, String key, RMSDKWrapperCallbackParam out) {
        out.objectVal = record(h).get("data." + ns + "#" + key);
    }

    /** A null value removes the key. */
    static synchronized void record_setPrivateData(long h, String ns, String key, String value) {
        Record record = record(h);
        if (value == null) {
            record.mData.remove("data." + ns + "#" + key);
        } else {
            record.mData.setProperty("data." + ns + "#" + key, value);
        }
        save(record);
    }

    /** Metadata are read from the book the first time they are asked for, then kept with the record. */
    static void record_getMetadata(long h, String key, RMSDKWrapperCallbackParam out) {
        Record record = record(h);
        if (!record.mData.containsKey("meta")) refreshMetadata(record, record.get("path"));
        out.objectVal = record.get("meta." + key);
    }

    static void record_setMetaData(long h, Types.RECORD_TYPE type) {
        Record record = record(h);
        refreshMetadata(record, record.get("path"));
    }

    static void record_setMetaDataWithReader(long h, long reader) {
        refreshMetadata(record(h), Engine.readerPath(reader));
    }

    static void record_getContentURL(long h, RMSDKWrapperCallbackParam out) {
        out.objectVal = "file://" + record(h).get("path");
    }

    static synchronized void record_getAnnotationURL(long h, RMSDKWrapperCallbackParam out) {
        out.objectVal = "file://" + new File(sFolder, "rmsdk/annotations/" + record(h).mId + ".xml").getPath();
    }

    static synchronized void record_getThumbnailURL(long h, RMSDKWrapperCallbackParam out) {
        out.objectVal = "file://" + new File(sFolder, "rmsdk/thumbnails/" + record(h).mId + ".png").getPath();
    }

    static void record_getLastReadBookmark(long h, RMSDKWrapperCallbackParam out) {
        out.objectVal = record(h).get("bookmark");
    }

    static void record_getLoanId(long h, RMSDKWrapperCallbackParam out) {
        out.objectVal = adept(record(h), "fulfillment");
    }

    static void record_getCreationTime(long h, RMSDKWrapperCallbackParam out) {
        out.longVal = record(h).time("created");
    }

    static void record_getExpirationTime(long h, RMSDKWrapperCallbackParam out) {
        out.longVal = expiration(record(h));
    }

    static void record_getLastReadTime(long h, RMSDKWrapperCallbackParam out) {
        out.longVal = record(h).time("lastRead");
    }

    static synchronized void record_setLastReadBookmark(long h, String bookmark) {
        Record record = record(h);
        record.mData.setProperty("bookmark", bookmark);
        record.mData.setProperty("lastRead", Long.toString(System.currentTimeMillis()));
        save(record);
    }

    static synchronized void record_getFulfillmentType(long h, long purchasedTag, long borrowedTag, boolean refresh) {
        refreshTags(record(h));
    }

    static synchronized int record_getTagsLength(long h) {
        return record(h).mTags.size();
    }

    static synchronized long record_getTag(long h, int index) {
        return record(h).mTags.get(index);
    }

    /** RET_RECORD_CORE_EXPIRED once the loan has ended, else SUCCESS and a rights handle in out.longVal. */
    static int record_getRights(long h, Types.RECORD_TYPE type, RMSDKWrapperCallbackParam out) {
        long expiration = expiration(record(h));
        if (expired(expiration)) return Types.RET_CODE.RET_RECORD_CORE_EXPIRED.getNumVal();
        out.longVal = Handles.add(new Rights(expiration));
        return Types.RET_CODE.SUCCESS.getNumVal();
    }

    static long activations_createWorkflow(MulticastDelegate delegate) {
        return Handles.add(new Workflow(delegate));
    }

    static void activations_startWorkflow(long workflow, int workflowType) {
        sExecutor.execute(() -> {
            Workflow w = Handles.get(workflow, Workflow.class);
            if (w == null) return;
            w.mType = workflowType;
            switch (Types.ACTIVATION_WORKFLOWS.values()[workflowType]) {
                case AW_ON_DEMAND:
                    ask(workflow, w, Types.ACTIVATION_STATE.AS_ANON_USER_PASSWORD);
                    break;
                case AW_OPEN_BOOK_NEED_ACTIVATION:
                    ask(workflow, w, Types.ACTIVATION_STATE.AS_NEED_ACTIVATION);
                    break;
                default:
                    ask(workflow, w, Types.ACTIVATION_STATE.AS_CHECK_LINK_ACCOUNTS);
            }
        });
    }

    /** The app's answer to the workflow's pending prompt; an answer when nothing is pending is ignored. */
    static void activations_updateState(long workflow, int action, RMSDKWrapperCallbackParam param, RMSDKWrapperCallbackParam unused) {
        sExecutor.execute(() -> {
            Workflow w = Handles.get(workflow, Workflow.class);
            if (w == null || w.mPrompt == null) return;
            Types.ACTIVATION_STATE prompt = w.mPrompt;
            w.mPrompt = null;
            String error;
            if (prompt == Types.ACTIVATION_STATE.AS_NEED_ACTIVATION) {
                ask(workflow, w, Types.ACTIVATION_STATE.AS_OPEN_BOOK_USER_PASSWORD);
                return;
            } else if (prompt == Types.ACTIVATION_STATE.AS_CHECK_LINK_ACCOUNTS) {
                emit(workflow, Types.ACTIVATION_STATE.AS_SHOW_LINK_ACCOUNTS_PROGRESS, null);
                error = link(param.getStringVal());
            } else {
                emit(workflow, Types.ACTIVATION_STATE.AS_SHOW_PROGRESS, null);
                error = activate((Types.UserAuth) param.objectVal);
                if (error == null && w.mType == Types.ACTIVATION_WORKFLOWS.AW_OPEN_BOOK_NEED_ACTIVATION.getNumVal()) {
                    ask(workflow, w, Types.ACTIVATION_STATE.AS_CHECK_LINK_ACCOUNTS);
                    return;
                }
            }
            if (error != null) {
                emit(workflow, Types.ACTIVATION_STATE.AS_SHOW_ERRORS, new RMSDKWrapperCallbackParam(error));
                emit(workflow, Types.ACTIVATION_STATE.AS_FAILED, null);
                return;
            }
            if (w.mType != Types.ACTIVATION_WORKFLOWS.AW_OPEN_BOOK_LINK_ALL_ACCOUNTS.getNumVal()) {
                emit(workflow, Types.ACTIVATION_STATE.AS_SHOW_SUCCESS, null);
            }
            emit(workflow, Types.ACTIVATION_STATE.AS_DONE, null);
        });
    }

    static void activations_releaseWorkflow(long workflow) {
        Handles.remove(workflow);
    }

    static long activations_createDeactivationWorkflow(int flags, MulticastDelegate delegate) {
        return Handles.add(new Workflow(delegate));
    }

    /** The server checks the password of the user's account; on success DS_SUCCESS comes on this thread. */
    static int activations_eraseComputerActivations_new(long workflow, String userId, String password, String authProvider, String username) {
        synchronized (Store.class) {
            String[] account = account(userId);
            if (account == null || !account[2].equals(password)) return Types.RET_CODE.RET_AUTH_FAILED.getNumVal();
            sActivations.removeIf(a -> a[0].equals(userId));
            saveActivations();
        }
        Handles.get(workflow, Workflow.class).mDelegate.invoke(Types.DEACTIVATION_STATE.DS_SUCCESS.ordinal(), workflow, null, null);
        return 0;
    }

    static synchronized int activations_getRecordCount() {
        return sActivations.size();
    }

    static synchronized String activations_getRecordUserId(int index) {
        return sActivations.get(index)[0];
    }

    static synchronized String activations_getRecordUsername(int index) {
        return sActivations.get(index)[1];
    }

    static synchronized String activations_getRecordAuthProvider(int index) {
        return sActivations.get(index)[2];
    }

    /** The set default user while still activated, else the first activation's user, else null. */
    static synchronized String activations_getDefaultUserId() {
        if (sDefaultUser != null && activation(sDefaultUser) != null) return sDefaultUser;
        return sActivations.isEmpty() ? null : sActivations.get(0)[0];
    }

    static synchronized void activations_setDefaultUserId(String userId) {
        sDefaultUser = userId;
        write("default_user.txt", userId == null ? Collections.emptyList() : Collections.singletonList(userId));
    }

    static synchronized int activations_eraseComputerActivations() {
        sActivations.clear();
        saveActivations();
        activations_setDefaultUserId(null);
        return Types.RET_CODE.SUCCESS.getNumVal();
    }

    static long synctodevice_createWorkflow(MulticastDelegate delegate) {
        return Handles.add(new Workflow(delegate));
    }

    static void synctodevice_startWorkflow(long workflow, int workflowType, String userId, String startDate, String unused, boolean autoDownload) {
        File folder;
        synchronized (Store.class) {
            folder = sFolder;
        }
        sExecutor.execute(() -> {
            Workflow w = Handles.get(workflow, Workflow.class);
            if (!sync(folder, userId, startDate, autoDownload)) {
                w.mDelegate.invoke(Types.SYNCTODEVICE_STATE.S2D_FAIL.ordinal(), workflow, null, null);
            }
            w.mDelegate.invoke(Types.SYNCTODEVICE_STATE.S2D_DONE.ordinal(), workflow, null, null);
        });
    }

    static void synctodevice_releaseWorkflow(long workflow) {
        Handles.remove(workflow);
    }

    /** What reader_create opens: the chosen record's file, or why it may not be opened (message shown to the user;
     * for RET_ACTIVATION_REQUIRED the message is the user id the book is fulfilled to). */
    static final class Opening {
        final String path;
        final Types.RET_CODE refusal;
        final String message;

        Opening(String path, Types.RET_CODE refusal, String message) {
            this.path = path;
            this.refusal = refusal;
            this.message = message;
        }
    }

    /** The record given to reader_setContentRecord, refused while its loan has ended or while the device lacks
     * the activation of the user it is fulfilled to; a granted opening (refusal null) counts as a read. */
    static synchronized Opening opening() {
        Record record = record(sContentRecord);
        if (record == null) return new Opening(null, Types.RET_CODE.RET_FILE_NOT_FOUND, "No book was chosen");
        long expiration = expiration(record);
        if (expired(expiration)) {
            return new Opening(null, Types.RET_CODE.RET_RECORD_CORE_EXPIRED, "The loan of this book ended on " + new Date(expiration));
        }
        String user = adept(record, "user");
        if (!user.isEmpty() && activation(user) == null) return new Opening(null, Types.RET_CODE.RET_ACTIVATION_REQUIRED, user);
        record.mData.setProperty("lastRead", Long.toString(System.currentTimeMillis()));
        save(record);
        return new Opening(record.get("path"), null, null);
    }

    private static Record record(long h) {
        return Handles.get(h, Record.class);
    }

    private static void add(Record record) {
        record.mHandle = Handles.add(record);
        sRecords.add(record);
        refreshTags(record);
    }

    private static Record find(String path) {
        for (Record record : sRecords) {
            if (record.get("path").equals(path)) return record;
        }
        return null;
    }

    private static Record addRecord(String path) {
        String id = Integer.toString(sNextId++);
        Record record = new Record(id, new File(sFolder, "rmsdk/records/" + id + ".properties"));
        record.mData.setProperty("path", path);
        record.mData.setProperty("created", Long.toString(System.currentTimeMillis()));
        add(record);
        save(record);
        return record;
    }

    private static void save(Record record) {
        try (Writer writer = new FileWriter(record.mFile, StandardCharsets.UTF_8)) {
            record.mData.store(writer, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String adept(Record record, String key) {
        return record.get("data." + ADEPT_NS + "#" + key);
    }

    private static long expiration(Record record) {
        String value = adept(record, "expiration");
        return value.isEmpty() ? 0 : Long.parseLong(value);
    }

    private static boolean expired(long expiration) {
        return expiration != 0 && System.currentTimeMillis() > expiration;
    }

    /** A record with a loan end is borrowed; a fulfilled one without is purchased. */
    private static synchronized void refreshTags(Record record) {
        record.mTags.clear();
        if (expiration(record) != 0) {
            record.mTags.add(sBorrowedTag);
        } else if ("true".equals(adept(record, "fulfilled"))) {
            record.mTags.add(sPurchasedTag);
        }
    }

    /** Reads the book's dc: metadata outside the lock (the engine may be calling in), then keeps them. */
    private static void refreshMetadata(Record record, String path) {
        Map<String, String> metadata = Engine.metadata(path);
        synchronized (Store.class) {
            record.mData.keySet().removeIf(key -> ((String) key).startsWith("meta"));
            for (Map.Entry<String, String> entry : metadata.entrySet()) {
                record.mData.setProperty("meta." + entry.getKey(), entry.getValue());
            }
            record.mData.setProperty("meta", "true");
            save(record);
        }
    }

    private static boolean isBook(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".epub") || lower.endsWith(".pdf");
    }

    private static List<String> lines(String name) {
        File file = new File(sFolder, "rmsdk/" + name);
        try {
            return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : Collections.emptyList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void write(String name, List<String> lines) {
        try {
            Files.write(new File(sFolder, "rmsdk/" + name).toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void saveActivations() {
        List<String> lines = new ArrayList<>();
        for (String[] activation : sActivations) {
            lines.add(String.join("\t", activation));
        }
        write("activations.txt", lines);
    }

    private static String[] activation(String userId) {
        for (String[] activation : sActivations) {
            if (activation[0].equals(userId)) return activation;
        }
        return null;
    }

    /** The sign-in server's accounts: userId, username, password, authProvider. */
    private static synchronized List<String[]> accounts() {
        List<String[]> accounts = new ArrayList<>();
        for (String line : lines("accounts.txt")) {
            if (!line.isEmpty()) accounts.add(line.split("\t", -1));
        }
        return accounts;
    }

    private static String[] account(String userId) {
        for (String[] account : accounts()) {
            if (account[0].equals(userId)) return account;
        }
        return null;
    }

    private static void ask(long workflow, Workflow w, Types.ACTIVATION_STATE prompt) {
        w.mPrompt = prompt;
        emit(workflow, prompt, null);
    }

    /** Tells the workflow's delegate its new state, unless the app has released the workflow. */
    private static void emit(long workflow, Types.ACTIVATION_STATE state, RMSDKWrapperCallbackParam param) {
        Workflow w = Handles.get(workflow, Workflow.class);
        if (w != null) w.mDelegate.invoke(state.ordinal(), workflow, param, null);
    }

    /** Anonymous credentials make a new device-local user (one per device); named ones must match an account. */
    private static synchronized String activate(Types.UserAuth auth) {
        if (ANONYMOUS.equals(auth.authprovider)) {
            for (String[] activation : sActivations) {
                if (ANONYMOUS.equals(activation[2])) return "This device is already authorized anonymously.";
            }
            sActivations.add(new String[]{"urn:uuid:" + UUID.randomUUID(), "", ANONYMOUS});
        } else {
            String[] match = null;
            for (String[] account : accounts()) {
                if (account[1].equals(auth.username) && account[2].equals(auth.password) && account[3].equals(auth.authprovider)) {
                    match = account;
                }
            }
            if (match == null) return "The user name or password is not correct.";
            if (activation(match[0]) == null) sActivations.add(new String[]{match[0], match[1], match[3]});
        }
        saveActivations();
        return null;
    }

    /** Links only a user whose activation the device already holds: a licence server's stand-in adds none. */
    private static synchronized String link(String userId) {
        return activation(userId) != null ? null : "The account of the user " + userId + " can't be linked on this device.";
    }

    /** Copies the user's shelf books newer than startDate into the library; false when the shelf is unreadable. */
    private static boolean sync(File folder, String userId, String startDate, boolean autoDownload) {
        File shelf = new File(System.getProperty("rmsdk.cloudShelf", new File(folder, "rmsdk/cloud").getPath()), userId);
        File[] books = shelf.listFiles((d, name) -> isBook(name));
        if (books == null) return false;
        long since = Long.MIN_VALUE;
        if (startDate != null && !startDate.isEmpty()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+00:00'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                since = format.parse(startDate).getTime();
            } catch (ParseException e) {
                return false;
            }
        }
        if (!autoDownload) return true;
        for (File book : books) {
            if (book.lastModified() <= since) continue;
            File copy = new File(folder, "books/" + book.getName());
            try {
                Files.copy(book.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                return false;
            }
            synchronized (Store.class) {
                if (folder != sFolder) return false;
                Record record = find(copy.getPath());
                if (record == null) record = addRecord(copy.getPath());
                record.mData.remove("meta");
                record.mData.setProperty("data." + ADEPT_NS + "#synced", "true");
                save(record);
            }
        }
        return true;
    }
}
