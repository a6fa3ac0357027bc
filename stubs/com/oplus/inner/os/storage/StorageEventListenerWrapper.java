// Stand-in for the vendor framework's com.oplus.inner.os.storage.StorageEventListenerWrapper; the
// app only names the type, so it has no members.
package com.oplus.inner.os.storage;

public class StorageEventListenerWrapper {
}
