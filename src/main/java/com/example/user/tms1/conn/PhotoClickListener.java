/*
 * Listener for adding a photo and for removing one identified by its path.
 */
package com.example.user.tms1.conn;

public interface PhotoClickListener{

    void onClickAdd();

    void onClickRemove(String path);
}
