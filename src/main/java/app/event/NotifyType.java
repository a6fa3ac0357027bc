package app.event;

/**
 * Notification kinds. DEFAULT is used when neither scroll nor stitch applies.
 */
public enum NotifyType {
  NOTIFY_SCROLL,

  NOTIFY_STITCH,
  DEFAULT

}
