/*
 * Keeps one process-wide factory that lazily builds and caches two contact operates, each
 * constructed with the context and ItemOperateCallback the factory holds at that moment. Call
 * setParams before the first getter, because the getters pass the fields as they stand. destory
 * drops the cached list operate and the static instance, so the next getInstance starts from an
 * empty factory.
 */
package com.galnovik.android.melridex.operate.factory;

import android.content.Context;

import com.galnovik.android.melridex.interf.ItemOperateCallback;
import com.galnovik.android.melridex.operate.contact.ContactsHistoryOperate;
import com.galnovik.android.melridex.operate.contact.ContactsOperate;

public class ContactsOperateFactory {
    static ContactsOperateFactory dialogFactory = null;
    protected Context cxt;
    protected ItemOperateCallback callback;

    /**
     * Creates the instance lazily with no locking, and it lasts until destory clears it.
     */
    public static ContactsOperateFactory getInstance() {

        if (dialogFactory == null) {
            dialogFactory = new ContactsOperateFactory();
        }
        return dialogFactory;
    }

    public void setParams(Context cxt, ItemOperateCallback callback) {
        this.cxt = cxt;
        this.callback = callback;
    }

    ContactsOperate contactsOperate;
    private ContactsHistoryOperate contactsHistoryOperate;

    public ContactsOperate getContactsOperate() {
        if (contactsOperate == null) {
            contactsOperate = new ContactsOperate(cxt, callback);
        }
        return contactsOperate;
    }

    public ContactsHistoryOperate getContactsHistoryOperate() {
        if (contactsHistoryOperate == null) {
            contactsHistoryOperate = new ContactsHistoryOperate(cxt, callback);
        }
        return contactsHistoryOperate;
    }

    /**
     * Re-targets only a list operate that has already been built; the history operate and this
     * factory's own cxt and callback fields keep their values.
     */
    public void setContext(Context context, ItemOperateCallback callback) {
        if (contactsOperate != null) {
            contactsOperate.setContext(context, callback);
        }

    }

    public void destory() {
        contactsOperate = null;
        dialogFactory = null;
    }
}
