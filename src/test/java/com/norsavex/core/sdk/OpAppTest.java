/*
 * Drives OpAppView and OpAppDiscoveryController through the SDK's Browser, which setUp binds with
 * StandIn and tearDown unbinds, so each test starts from a freshly initialized Browser. Each
 * operation gets a callback that appends to the shared events or results lists. StandIn.idle then
 * lets the worker answer and runs the posted callbacks. Only after that do the assertions compare
 * whole lists, so they check both the outcomes and the order in which they arrived.
 */
package com.norsavex.core.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.norsavex.core.shared.ChannelChangeQuietMode;
import com.norsavex.core.shared.OpAppApplicationId;
import com.norsavex.core.shared.OpAppDiscoveryMethod;
import com.norsavex.core.shared.OpAppOperator;
import com.norsavex.core.shared.OpAppState;
import com.norsavex.core.shared.OpAppType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** OpAppView and OpAppDiscoveryController against the browser-service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OpAppTest {
    /**
     * Callback descriptions in arrival order; JUnit builds a new test-class instance for every
     * test, so nothing carries over between tests.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Booleans handed to the operations' result callbacks, one per call, in the order the answers
     * arrive.
     */
    private final List<Boolean> results = new ArrayList<>();

    @Before
    public void setUp() {
        // Binds and initializes the Browser singleton before each test; connect fails the test if
        // initialization reports an error.
        StandIn.connect();
    }

    @After
    public void tearDown() {
        // Disposes the Browser singleton so the next test's connect starts from an unbound
        // Browser.
        StandIn.disconnect();
    }

    @Test
    public void opAppStartsChangesStateAndStopsWithResults() {
        OpAppView view = new OpAppView(RuntimeEnvironment.getApplication());
        // An anonymous TunerDelegate with no overrides is enough for init, which throws when no
        // delegate is set, as opAppViewNeedsATunerDelegate shows.
        view.setTunerDelegate(new TunerDelegate() {});
        view.setOpAppClient(new OpAppClient() {
            @Override public void onApplicationStartResult(int appId, int orgId, boolean started) {
                events.add("started " + appId + "/" + orgId + " " + started);
            }

            @Override public void onApplicationStateChanged(int previous, int current) { events.add("state " + previous + "->" + current); }

            @Override public void onApplicationStopped() { events.add("stopped"); }
        });
        view.init();
        // Starts application 1 of organisation 10; its result and its onApplicationStartResult
        // event are the first entries expected below.
        view.startApplication(1, 10, "http://op.example/", "", OpAppType.OPERATOR_SPECIFIC, results::add);
        view.setApplicationState(OpAppState.FOREGROUND, results::add);
        // Read before stopApplication, while application 1 of organisation 10 is still the one at
        // index 0.
        OpAppApplicationId running = view.getRunningApplicationAppIdOrgId(0);
        view.stopApplication(results::add);
        // Nothing runs any more, so the context cannot be set.
        view.setApplicationContext("http://op.example/", "", "test", results::add);
        // Lets the worker answer and runs the posted callbacks, so results and events are complete
        // before the assertions.
        StandIn.idle();

        assertEquals(10, running.getOrgId());
        // One entry per call in call order: the start, the state change and the stop succeed, and
        // the context call made after the stop reports false.
        assertEquals(Arrays.asList(true, true, true, false), results);
        // setApplicationContext adds no event, because this client only records start, state and
        // stop callbacks.
        assertEquals(Arrays.asList("started 1/10 true", "state 0->1", "stopped"), events);
        view.dispose();
    }

    @Test
    public void opAppViewNeedsATunerDelegate() {
        OpAppView view = new OpAppView(RuntimeEnvironment.getApplication());
        // init itself throws, and the message is compared exactly, so changing its text breaks
        // this test.
        RuntimeException e = assertThrows(RuntimeException.class, view::init);
        assertEquals("TunerDelegate is not set", e.getMessage());
    }

    @Test
    public void opAppViewTakesASubclassOfNullTunerDelegate() throws Exception {
        List<TunerDelegateClient> clients = new ArrayList<>();
        OpAppView view = new OpAppView(RuntimeEnvironment.getApplication());
        // NullTunerDelegate supplies the remaining methods; only setClient and setChannel are
        // overridden, to capture the client and to record channel requests.
        view.setTunerDelegate(new NullTunerDelegate() {
            @Override public void setClient(TunerDelegateClient client) { clients.add(client); }

            @Override public void setChannel(String ccid) { events.add("channel " + ccid); }
        });
        view.init();
        // Calls through the stub of the most recently captured client, as the Browser side would,
        // so the request has to reach the overridden setChannel once idle runs.
        clients.get(clients.size() - 1).getStub().setChannel("ccid:9", ChannelChangeQuietMode.NORMAL);
        StandIn.idle();

        assertEquals(List.of("channel ccid:9"), events);
        view.dispose();
    }

    @Test
    public void discoveryInstallsTheTrustedOperatorsApplication() {
        OpAppDiscoveryController controller = new OpAppDiscoveryController();
        controller.setOpAppDiscoveryControllerClient(new OpAppDiscoveryControllerClient() {
            @Override public void onBroadbandDiscoveryStarted(OpAppBroadbandDiscoveryConfiguration[] configurations) {
                for (OpAppBroadbandDiscoveryConfiguration c : configurations) {
                    // Records each organisation together with the discovery method mask its
                    // configuration reports.
                    events.add("started " + c.getOrganisationId() + " " + c.getDiscoveryMethodMask());
                }
            }

            @Override public void onBroadbandDiscoveryPartiallyFinished(int orgId, int method, int status) { events.add(orgId + ": " + status); }

            @Override public void onApplicationInstallRequested(OpAppApplicationId id, int usage, int mask, OpAppInstallRequest request) {
                events.add("install " + id.getAppId() + "/" + id.getOrgId());
                // Allowing the request lets the install go ahead, after which one available
                // application is reported for organisation 10.
                request.allow();
            }

            @Override public void onAvailableApplicationsObtained(OpAppApplicationId[] applications, int reason) {
                events.add(applications.length + " available");
            }
        });
        controller.init();
        // Only organisation 10 is registered as an operator, using the DIRECT_FQDN method.
        controller.startDiscoveryServiceWithUnencryptedPackagesAllowed(new OpAppOperator[] {
                new OpAppOperator(10, "Operator", null, OpAppDiscoveryMethod.DIRECT_FQDN, "op.example", null)}, results::add);
        // Discovery is asked for organisations 10 and 20, so both get a started event, but only 10
        // matches a registered operator.
        controller.startBroadbandDiscovery(new int[] {10, 20}, results::add);
        // Discovery must finish, and so install application 1, before that application can be
        // uninstalled.
        StandIn.idle();
        controller.uninstallApplication(1, 10, results::add);
        StandIn.idle();

        // One true each for starting the service, starting broadband discovery and uninstalling.
        assertEquals(Arrays.asList(true, true, true), results);
        // Organisation 20 is not a trusted operator: its package is filtered out (status 4).
        assertEquals(Arrays.asList("started 10 8", "started 20 " + OpAppDiscoveryMethod.DEFAULT_MASK,
                "10: 11", "install 1/10", "1 available", "20: 4", "0 available"), events);
        controller.dispose();
    }
}
