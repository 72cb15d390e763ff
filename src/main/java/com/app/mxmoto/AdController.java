/*
 * Defines the calls game code uses to drive the host's banner, store page and loading dialog.
 */
package com.app.mxmoto;

public interface AdController {

    void setBannerVisible(boolean show);

    void openStore();

    void setLoading(boolean loading);
}
