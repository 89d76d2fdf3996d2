/*
 * Declares the contract of a stateful store. It offers getters and setters for scalar fields such
 * as times, offsets, flags and tokens, plus collection and map accessors. It also has lifecycle
 * calls such as open, commit, save, flush, close and destroy, and JSON serialization. The
 * interface fixes no order for these calls, so any rules about sequence belong to the
 * implementations.
 */
package app.settings;

import model.Item;
import model.JsonPayload;
import model.Context;
import model.StringUtils;
import model.SdkInstance;
import model.RequestData;

import state.Session;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public interface SettingsStore {
    void setStartTime(long startTime);

    void setValue(String value);

    void addItem(Item item);

    void setName(String name);

    records.Config getConfig(String section);

    long sizeOf(records.Block block);

    void setOptions(records.Config options);

    /**
     * Raw collection types are used here and in the other List, Set and Map members, so the
     * compiler does not check element types and callers must cast what they read.
     */
    Set getKeys();

    void setCallback(callbacks.Callback callback);

    long totalOf(List list);

    void setListener(listeners.Listener listener);

    long lengthOf(records.Segment segment);

    String getMimeType();

    void setActive(boolean active);

    StringUtils getStringUtils();

    void setLocked(boolean locked);

    void commit();

    boolean isLocked();

    long getDeadlineValue();

    void setDirty(boolean dirty);

    List getEntries();

    int countOf(records.Block block);

    void setKey(String key);

    void save();

    void setConfig(records.Config config);

    void setMaxValue(long maxValue);

    void setTags(Set tags);

    long computeDuration(records.Span span);

    List listRecent(int count);

    boolean isStarted();

    void setUrl(String url);

    long getLength();

    void setSticky(boolean sticky);

    void setEnabledFlag(boolean enabled);

    void close();

    boolean isRunning();

    void discard();

    void reset();

    void setPriority(int priority);

    void putPair(String key, String value);

    void setMode(int mode);

    int getRetryCount();

    long getCapacity();

    void refresh();

    String getDescription();

    /**
     * This setter takes tracking.Session, the same type returned by getSession. getActiveSession
     * returns the separate state.Session type, so the two accessors are not interchangeable.
     */
    void setSession(tracking.Session session);

    boolean isReady();

    int indexOf(records.Block block);

    void reconnect();

    void setProperties(Map properties);

    void stop();

    long getStartTime();

    void setMetadata(Map metadata);

    Context getContext();

    void open();

    String getPath();

    void clear();

    long getOffset();

    void setItems(List items);

    void setRetryCount(int retryCount);

    String getAuthToken();

    boolean hasAuth();

    boolean isEmpty();

    String getSubject();

    long getTimestamp();

    void setOffset(long offset);

    void setTimestamp(long timestamp);

    boolean isEnabled();

    Session getActiveSession();

    String getLanguage();

    String getUserAgent();

    void setVisible(boolean visible);

    void destroy();

    String getEncoding();

    Map getMetadata();

    void setAuthToken(String authToken);

    listeners.Listener getListenerHolder();

    void flush();

    Map getProperties();

    String getName();

    callbacks.Callback getCallback();

    RequestData getRequest();

    void removeKey(String key);

    tracking.Session getSession();

    /**
     * The caller supplies the context and string utilities explicitly here, while toJsonObject
     * takes only the SDK instance. Both can fail with JSONException.
     */
    JSONObject toJsonWith(Context context, StringUtils stringUtils,SdkInstance sdkInstance) throws JSONException;

    JSONObject toJsonObject(SdkInstance sdkInstance) throws JSONException;

    int getVersion();

    int getSize();

    void unlock();

    void setRequest(RequestData request);

    JsonPayload loadJson() throws JSONException;

    void setEnabled(boolean enabled);

    boolean isDirty();

    void setMuted(boolean muted);

    String getLabel();

    void setDeadlineValue(long deadlineValue);

    List listPage(int page);

    /**
     * Callers must handle two failure types here: the result error and the JSON error.
     */
    results.Result getResult() throws errors.ResultException, JSONException;

    Item findItem(String key);
}
