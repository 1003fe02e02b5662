package com.selnotro.atwork.infrastructure.model.voip;

import java.io.Serializable;

/**
 * What a dropbox screen may do with the files it shows: read only (e.g. a file forwarded from a
 * chat the user may only look at) or change them too.
 */
public class DropboxConfig implements Serializable {

    public boolean mReadOnly = false;
}
