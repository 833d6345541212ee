/*
 * Checks RemoteProxy against an in-process Binder under Robolectric. A small subclass builds a
 * request with newRequest, sends it with transact and reads the reply string. The service enforces
 * the interface token and either echoes the text or writes an exception, so the test expects the
 * echoed text in one case and the service's exception, rethrown with its message, in the other.
 */
package app.remote.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteProxyTest {
    private static final String DESCRIPTOR = "app.remote.Echo";

    /** A subclass as a service's proxy would be: it asks the remote side to echo a text. */
    private static final class EchoProxy extends RemoteProxy {
        EchoProxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }

        String echo(String text) throws RemoteException {
            Parcel request = newRequest();
            request.writeString(text);
            // The caller owns the reply and recycles it once the string is read.
            Parcel reply = transact(IBinder.FIRST_CALL_TRANSACTION, request);
            try {
                return reply.readString();
            } finally {
                reply.recycle();
            }
        }
    }

    /** Checks the descriptor first, then answers, or writes an exception when given no text. */
    private final Binder service = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // enforceInterface throws a SecurityException when the token differs, so the echo case
            // passing shows that the request begins with DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            String text = data.readString();
            if (text == null) {
                reply.writeException(new IllegalStateException("no text"));
            } else {
                reply.writeNoException();
                reply.writeString("echo " + text);
            }
            return true;
        }
    };

    @Test
    public void transactReturnsTheReplyOrRethrowsTheRemoteException() throws RemoteException {
        EchoProxy proxy = new EchoProxy(service);
        assertEquals("echo hello", proxy.echo("hello"));
        assertEquals("no text", assertThrows(IllegalStateException.class, () -> proxy.echo(null)).getMessage());
    }
}
