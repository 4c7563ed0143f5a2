package com.renvetro.cam_coach_v2;

import android.os.RemoteException;

/**
 * Interface of {@link SelectorService} for its bound clients
 */
public interface ISelectorService {

    /** Start asking the camera for its tagging state */
    void startTagging() throws RemoteException;

    /** Stop asking the camera for its tagging state */
    void stopTagging() throws RemoteException;

    /** @return true when the camera accepted the "good" tag (id 60) */
    boolean setTaggingGood() throws RemoteException;

    /** @return true when the camera accepted the "check" tag (id 10) */
    boolean setTaggingCheck() throws RemoteException;
}
