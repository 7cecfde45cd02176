/*
 * Drives the enrollment screens under Robolectric, from Home to the ship list. The end-to-end test
 * runs BackendStub as a child JVM and walks each screen: it clicks views, reads the intent each
 * screen started and opens the next activity from that intent. The other tests answer from
 * MockWebServer on port 8080 with canned bodies, to check input rules, request bodies and error
 * dialogs. await alternates real sleeps, which let network threads finish, with idling the main
 * looper, where callbacks and delayed device results run.
 */
package com.dalvario.smartfishing_kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvario.smartfishing_kiosk.ui.HomeActivity;
import com.dalvario.smartfishing_kiosk.ui.enroll.EnrollDoneActivity;
import com.dalvario.smartfishing_kiosk.ui.enroll.FaceActivity;
import com.dalvario.smartfishing_kiosk.ui.enroll.FingerSelectActivity;
import com.dalvario.smartfishing_kiosk.ui.enroll.FingerprintActivity;
import com.dalvario.smartfishing_kiosk.ui.enroll.InfoActivity;
import com.dalvario.smartfishing_kiosk.ui.enroll.MemberTypeActivity;
import com.dalvario.smartfishing_kiosk.ui.enroll.PhoneAuthActivity;
import com.dalvario.smartfishing_kiosk.ui.reserve.ShipListActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class EnrollFlowTest {
    /** Answers on the port that api_base_url names. */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception { server.shutdown(); }

    // ---- the whole enrollment, through the backend stand-in started with the README's command

    @Test
    public void enrollsFromHomeToBookingAgainstBackendStub() throws Exception {
        // Launches BackendStub with the test JVM's own java in single-file source mode. The
        // relative path resolves against the inherited working directory, so the test must run
        // from the project root.
        Process backend = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/BackendStub.java").start();
        try {
            // read blocks until the child prints its first byte, which BackendStub does only after
            // its HttpServer has started, so the port is open before any click. A child that exits
            // without printing gives -1 and fails here.
            assertTrue("started", backend.getInputStream().read() > 0);
            HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
            click(home, R.id.btn_enroll);
            MemberTypeActivity type = next(home, MemberTypeActivity.class);
            click(type, R.id.btn_over19);
            PhoneAuthActivity phoneAuth = next(type, PhoneAuthActivity.class);
            assertEquals("over19", phoneAuth.getIntent().getStringExtra("memberType"));

            text(phoneAuth, R.id.et_phone, "01012345678");
            click(phoneAuth, R.id.btn_request);
            TextView status = phoneAuth.findViewById(R.id.tv_status);
            await(() -> status.getText().toString().startsWith("인증번호를 발송했습니다. (dev: "));
            // BackendStub formats its code with %06d, so the first run of six digits is the whole
            // code, leading zeros included; 42 appears as 000042.
            Matcher code = Pattern.compile("\\d{6}").matcher(status.getText());
            assertTrue(code.find());
            text(phoneAuth, R.id.et_code, code.group());
            click(phoneAuth, R.id.btn_verify);
            awaitStarted(phoneAuth);
            FaceActivity face = next(phoneAuth, FaceActivity.class);

            click(face, R.id.btn_capture);
            awaitStarted(face);
            InfoActivity info = next(face, InfoActivity.class);
            assertEquals("over19", info.getIntent().getStringExtra("memberType"));
            assertEquals("01012345678", ((EditText) info.findViewById(R.id.et_phone)).getText().toString());

            text(info, R.id.et_name, "홍길동");
            ((CheckBox) info.findViewById(R.id.cb_agree)).setChecked(true);
            click(info, R.id.btn_next);
            awaitStarted(info);
            FingerSelectActivity select = next(info, FingerSelectActivity.class);
            // BackendStub pre-increments its counter, so the first record in a fresh process gets
            // bodiSeq 1.
            assertTrue(select.getIntent().getLongExtra("bodiSeq", 0) > 0);

            LinearLayout fingers = select.findViewById(R.id.container);
            assertEquals(10, fingers.getChildCount());
            // Ten finger choices are expected, and the one at index 6 must carry fingerType
            // leftIndex.
            fingers.getChildAt(6).performClick();
            FingerprintActivity fingerprint = next(select, FingerprintActivity.class);
            assertEquals("leftIndex", fingerprint.getIntent().getStringExtra("fingerType"));
            assertEquals("홍길동", fingerprint.getIntent().getStringExtra("name"));

            // BackendStub fails registerFingerprint unless phone, fingerType and template are all
            // non-blank.
            click(fingerprint, R.id.btn_scan);
            awaitStarted(fingerprint);
            EnrollDoneActivity done = next(fingerprint, EnrollDoneActivity.class);

            click(done, R.id.btn_reserve);
            // peek leaves the intent queued, so next can still take it. The flags must equal
            // CLEAR_TOP exactly, with no other flag set.
            Intent reserve = shadowOf(done).peekNextStartedActivity();
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, reserve.getFlags());
            ShipListActivity ships = next(done, ShipListActivity.class);
            assertEquals("01012345678", ships.getIntent().getStringExtra("phone"));
        } finally {
            // destroy does not wait for the exit, but waitFor does, so port 8080 is free before
            // another test binds MockWebServer to it.
            backend.destroy();
            backend.waitFor();
        }
    }

    // ---- navigation

    @Test
    public void doneHomeReturnsToHomeAndHeaderBackClosesScreen() {
        EnrollDoneActivity done = Robolectric.setupActivity(EnrollDoneActivity.class);
        click(done, R.id.btn_home);
        Intent home = shadowOf(done).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
        assertTrue(done.isFinishing());

        MemberTypeActivity type = Robolectric.setupActivity(MemberTypeActivity.class);
        click(type, R.id.btn_back);
        assertTrue(type.isFinishing());
    }

    // ---- rules and error paths

    @Test
    public void phoneAuthChecksNumberCodeAndNetwork() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"verified\":false}}"));
        // Only one reply is queued, meant for the verify call. Port 8080 is fixed because the
        // app's base URL names it.
        server.start(8080);
        PhoneAuthActivity phoneAuth = Robolectric.setupActivity(PhoneAuthActivity.class);
        // A nine-digit number is expected to be refused on the device with a toast and no request.
        text(phoneAuth, R.id.et_phone, "010123456");
        click(phoneAuth, R.id.btn_request);
        assertEquals("휴대폰 번호를 확인해주세요.", ShadowToast.getTextOfLatestToast());

        text(phoneAuth, R.id.et_code, "123456");
        click(phoneAuth, R.id.btn_verify);
        // Verify is expected to send the code even for the nine-digit number. Both sides go
        // through Gson's lenient parser, so single quotes, bare keys and member order do not
        // matter.
        assertEquals(JsonParser.parseString("{phone:'010123456',code:'123456'}"),
                body(server.takeRequest(5, TimeUnit.SECONDS), "/phoneAuthVerify"));
        await(() -> "인증번호가 일치하지 않습니다.".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one request reached the server, so the refused number sent nothing.
        assertEquals(1, server.getRequestCount());
        assertNull(shadowOf(phoneAuth).getNextStartedActivity());

        // With the server stopped, the request fails to connect, which the screen is expected to
        // report with the 통신 오류 toast.
        server.shutdown();
        text(phoneAuth, R.id.et_phone, "01012345678");
        click(phoneAuth, R.id.btn_request);
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("통신 오류: "));
    }

    @Test
    public void infoPrefillsChecksAgreementAndPostsForm() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"bodiSeq\":7}}"));
        server.start(8080);
        Intent in = new Intent().putExtra("name", "김철수").putExtra("birthday", "19900101")
                .putExtra("phone", "01099998888").putExtra("gender", "f");
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, in).setup().get();
        assertEquals("19900101", ((EditText) info.findViewById(R.id.et_birth)).getText().toString());
        // The birthday extra fills et_birth, and gender f checks the female button.
        assertEquals(R.id.rb_female, ((RadioGroup) info.findViewById(R.id.rg_gender)).getCheckedRadioButtonId());

        click(info, R.id.btn_next);
        assertEquals("약관에 동의해주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());

        text(info, R.id.et_emergency, "01011112222");
        text(info, R.id.et_address, "부산 기장군");
        ((CheckBox) info.findViewById(R.id.cb_agree)).setChecked(true);
        click(info, R.id.btn_next);
        // Expected mapping: the birthday extra becomes birth, gender f is sent as F and the phone
        // extra as mobile, and every Yn flag is y after ticking the one agreement box.
        assertEquals(JsonParser.parseString("{name:'김철수',birth:'19900101',gender:'F',mobile:'01099998888',"
                + "emergency:'01011112222',address:'부산 기장군',privacyYn:'y',serviceYn:'y',offerYn:'y',verificYn:'y'}"),
                body(server.takeRequest(5, TimeUnit.SECONDS), "/createBoardinginfo"));
        awaitStarted(info);
        FingerSelectActivity select = next(info, FingerSelectActivity.class);
        assertEquals(7L, select.getIntent().getLongExtra("bodiSeq", 0));
        assertEquals("01099998888", select.getIntent().getStringExtra("phone"));
    }

    @Test
    public void faceRejectedByServerAsksToRetry() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"success\":false}"));
        server.start(8080);
        FaceActivity face = Robolectric.buildActivity(FaceActivity.class,
                new Intent().putExtra("kycRef", "K1")).setup().get();
        click(face, R.id.btn_capture);
        await(() -> server.getRequestCount() == 1);
        // matchYn N fits SimFaceVerifier, which reports no match when no ID photo is given, as
        // here. takeRequest needs no timeout because the request has already arrived.
        assertEquals(JsonParser.parseString("{kycRef:'K1',livenessYn:'Y',matchYn:'N'}"), body(server.takeRequest(), "/kycFace"));
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("다시 시도해주세요", dialogMessage());
        assertNull(shadowOf(face).getNextStartedActivity());
    }

    @Test
    public void fingerprintCaptureErrorAsksToRescanAndSendsNothing() throws Exception {
        server.start(8080);
        // The screen opens without extras, so no finger type is set. SimFingerprint answers
        // NO_FINGER for that at once, with no delay.
        FingerprintActivity fingerprint = Robolectric.setupActivity(FingerprintActivity.class);
        click(fingerprint, R.id.btn_scan);
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogMessage().startsWith("다시 인식해주세요\n("));
        assertEquals(0, server.getRequestCount());
    }

    // ---- helpers

    private static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    private static void text(Activity a, int id, String value) { ((EditText) a.findViewById(id)).setText(value); }

    private static JsonElement body(RecordedRequest request, String path) {
        assertEquals(path, request.getPath());
        return JsonParser.parseString(request.getBody().readUtf8());
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Asserts that `from` started `type`, and opens it with that intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // taken only once.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        // setup runs create, start and resume with the very intent the previous screen built, so
        // extras pass on as they do in the app.
        return Robolectric.buildActivity(type, i).setup().get();
    }

    private static void awaitStarted(Activity from) throws InterruptedException {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
    }

    /** Runs the main looper (and its delayed device callbacks) until done, or fails after ~10 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of a 50 ms sleep give the 10 s limit. Each idleFor advances the paused looper
        // clock by 200 ms, so an 800 ms device delay fires in about four rounds and a 1000 ms one
        // in five.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(done.getAsBoolean());
    }
}
