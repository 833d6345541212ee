package app.remote.proxy;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {

    // Binder used for IPC communication
    private final IBinder binder;

    // Descriptor that uniquely identifies the service interface
    private final String descriptor;

    /**
     * Creates a new remote proxy
     *
     * @param binder     Binder interface used for IPC calls
     * @param descriptor Unique string identifying the service interface
     */
    protected RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    /**
     * Sends a request to the remote service and returns the response
     *
     * @param methodCode Transaction code representing the remote method to call
     * @param requestData Parcel containing the request data to be sent to the remote service
     * @return Parcel containing the response data returned by the remote service
     * @throws RemoteException If an error occurs during communication with the remote service
     */
    protected final Parcel transact(int methodCode, Parcel requestData) throws RemoteException {
        Parcel response = Parcel.obtain();
        try {
            // Flags 0 make a blocking two-way call that waits for the reply.
            binder.transact(
                    methodCode,
                    requestData,
                    response,
                    0
            );
            // Rethrows an exception that the remote side wrote into the reply, surfacing as a
            // RuntimeException.
            response.readException();
        } catch (RuntimeException | RemoteException ex) {
            response.recycle();
            throw ex;
        } finally {
            // The request parcel is recycled on every path, so callers must not use it after this
            // call.
            requestData.recycle();
        }
        // The caller owns the returned reply and must recycle it.
        return response;
    }


    @Override
    public IBinder asBinder() {
        return binder;
    }

    /**
     * Creates a new request Parcel
     *
     * @return A new Parcel with the interface descriptor written into it.
     */
    protected final Parcel newRequest() {
        Parcel data = Parcel.obtain();
        // The token must precede the arguments so the receiver can check the descriptor first.
        data.writeInterfaceToken(descriptor);
        return data;
    }

}
