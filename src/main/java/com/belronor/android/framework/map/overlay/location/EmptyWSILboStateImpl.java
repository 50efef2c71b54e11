package com.belronor.android.framework.map.overlay.location;

/**
 * The NOTHING mode: nothing is drawn around the position, so every call only logs.
 */
class EmptyWSILboStateImpl extends AbstractWSILboState {

}
