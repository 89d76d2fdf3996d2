package sink;

/**
 * Parameters of an EventSink; the factory passes them through unread.
 */
public class SinkParams {
}
