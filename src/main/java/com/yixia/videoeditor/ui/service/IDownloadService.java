/*
 * Defines the in-process binder interface of DownloadApkService: bound screens get a Stub back
 * from onBind, turn it into an IDownloadService with Stub.asInterface, then call startDownload (or
 * its alias download) and isDownloaded on it directly. Stub registers itself under DESCRIPTOR when
 * it is constructed, and asInterface finds it again through queryLocalInterface, so a concrete
 * service only has to implement startDownload and isDownloaded.
 */
package com.yixia.videoeditor.ui.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The calls that DownloadApkService offers to the screens bound to it: start an APK download and
 * ask whether one is under way.
 * <p>
 * It is shaped like an AIDL interface (Stub, asInterface, RemoteException), but the service runs
 * in the app's own process, so the binder handed to onServiceConnected is the service's Stub
 * itself and asInterface returns it as it is: no marshalling, no proxy.
 */
public interface IDownloadService extends IInterface {

    /**
     * Starts downloading the APK at url for the given DownloadApkService.APKEntity type and offers
     * to install it when it is complete. A url that is already being downloaded is not started a
     * second time.
     */
    void startDownload(int type, String url) throws RemoteException;

    /** The same as {@link #startDownload(int, String)}; some callers use this name. */
    void download(int type, String url) throws RemoteException;

    /**
     * Whether the download of url is under way (asked for and neither finished nor failed yet).
     * Callers use it to show their "downloading" state instead of starting the download again.
     */
    boolean isDownloaded(String url) throws RemoteException;

    /** The binder that the service returns from onBind. */
    abstract class Stub extends Binder implements IDownloadService {
        /**
         * The key attachInterface registers and asInterface looks up; both use this one constant,
         * so a binder attached under any other string yields null from asInterface.
         */
        private static final String DESCRIPTOR = "com.yixia.videoeditor.ui.service.IDownloadService";

        public Stub() {
            // Registering this object under DESCRIPTOR is what makes
            // queryLocalInterface(DESCRIPTOR) on this binder return the Stub itself.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind the binder. The service lives in this process, so the binder is the
         * local Stub and queryLocalInterface returns it; null for a null binder or one that is not
         * this interface.
         */
        public static IDownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface gives a non-null result only for a binder living in this process
            // that was attached with the same descriptor; a binder from another process gives
            // null, and since there is no proxy class, null is returned below.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDownloadService) {
                return (IDownloadService) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void download(int type, String url) throws RemoteException {
            // The alias just forwards, so subclasses implement startDownload once and both names
            // behave the same.
            startDownload(type, url);
        }
    }

    /** The Stub under the name some callers use ({@code DownloadServiceStub.asInterface}). */
    abstract class DownloadServiceStub extends Stub {
    }
}
