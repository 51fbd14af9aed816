package app.ipc;

import static org.junit.Assert.*;

import android.os.IBinder;

import app.ipc.v2.IServiceV2;
import app.ipc.v2.ServiceStubV2;

import cn.tongdun.android.shell.liliiil.l1iii11ii1liil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Services built on the stubs, reached through asInterface: in-process, and through the proxy (Binder.transact). */
@RunWith(RobolectricTestRunner.class)
public class ServiceStubTest {
    private static final String DESCRIPTOR = l1iii11ii1liil.liliiil("", "", ""); // as the stubs and proxies name it

    static class Service extends ServiceStub {
        Service(boolean local) {
            // An attached interface makes asInterface return the object itself; without one it
            // wraps the binder in a proxy that calls transact.
            if (local) attachInterface(this, DESCRIPTOR);
        }
        public IBinder asBinder() { return this; }
        public String getLabel() { return "label"; }
        public String getCode() { return "code"; }
        public String getSummary() { return "summary"; }
    }

    static class ServiceV2 extends ServiceStubV2 {
        ServiceV2(boolean local) {
            if (local) attachInterface(this, DESCRIPTOR);
        }
        public IBinder asBinder() { return this; }
        public String getLabel() { return "label2"; }
        public String getSummary() { return "summary2"; }
        public String getExtra() { return "extra2"; }
    }

    @Test
    public void serviceAnswersInProcessAndThroughItsProxy() throws Exception {
        Service local = new Service(true);
        assertSame(local, ServiceStub.asInterface(local));
        Service remote = new Service(false);
        IService proxy = ServiceStub.asInterface(remote);
        assertNotSame(remote, proxy);
        // The proxy hands back the binder it wraps.
        assertSame(remote, proxy.asBinder());
        // Each call goes both ways, so the proxy's parcel writing and the stub's reading must
        // agree.
        for (IService s : new IService[]{local, proxy}) {
            assertEquals("label", s.getLabel());
            assertEquals("code", s.getCode());
            assertEquals("summary", s.getSummary());
        }
        // A null binder gives a null interface.
        assertNull(ServiceStub.asInterface(null));
    }

    @Test
    public void serviceV2AnswersInProcessAndThroughItsProxy() throws Exception {
        ServiceV2 local = new ServiceV2(true);
        assertSame(local, ServiceStubV2.asInterface(local));
        ServiceV2 remote = new ServiceV2(false);
        IServiceV2 proxy = ServiceStubV2.asInterface(remote);
        assertNotSame(remote, proxy);
        // Every V2 method is checked on both paths, so a mismatched transaction code shows up
        // here.
        for (IServiceV2 s : new IServiceV2[]{local, proxy}) {
            assertEquals("label2", s.getLabel());
            assertEquals("summary2", s.getSummary());
            assertEquals("extra2", s.getExtra());
        }
    }
}
