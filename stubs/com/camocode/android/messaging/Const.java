// Stand-in for the messaging library's constants interface: an empty marker here.
package com.camocode.android.messaging;

public interface Const {
}
