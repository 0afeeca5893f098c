/*
 * Checks, under Robolectric, how NativeHandler builds instances through a Constructor or with no
 * constructor run, and how it turns a Dart key-event reply into a handled flag. It also checks
 * that UpdateHelper fails the emoji metadata load on its own thread. Exploding supplies a
 * constructor that always throws one shared exception.
 */
package bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.emoji2.text.EmojiCompat;

import io.flutter.embedding.engine.systemchannels.KeyEventChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    /** A type whose constructor always fails. */
    public static class Exploding {
        /**
         * Shared instance, so assertSame can prove the wrapped cause is this exact exception.
         */
        static final IllegalStateException BLAST = new IllegalStateException("blast");

        public Exploding() {
            throw BLAST;
        }
    }

    @Test
    public void aConstructorMakesTheInstanceAndItsFailureIsReportedWithItsCause() throws Exception {
        assertEquals(StringBuilder.class, new NativeHandler(4, StringBuilder.class.getConstructor()).construct().getClass());

        try {
            new NativeHandler(4, Exploding.class.getConstructor()).construct();
            fail();
        } catch (RuntimeException e) {
            // The message must name the constructor as Constructor.toString gives it, with the
            // nested class after the $.
            assertTrue(e.getMessage(), e.getMessage().contains("bridge.LibraryPartsTest$Exploding()"));
            assertSame(Exploding.BLAST, e.getCause());
        }
    }

    @Test
    public void aClassIsInstantiatedWithoutItsConstructorAndAFailureNamesTheType() {
        // Exploding's constructor always throws, so getting an instance back proves no constructor
        // ran.
        assertEquals(Exploding.class, new NativeHandler(0, Exploding.class).construct().getClass());

        try {
            // Class cannot be instantiated without a constructor, so this takes the failure path.
            new NativeHandler(0, Class.class).construct();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to create instance of class java.lang.Class."));
        }
    }

    @Test
    public void aKeyEventReplyTellsWhetherDartHandledIt() throws Exception {
        List<Boolean> handled = new ArrayList<>();
        // The response handler is wrapped in an inner handler, which an outer handler wraps in
        // turn, and replies enter through the outer one.
        NativeHandler reply = new NativeHandler(0, new NativeHandler(0, (KeyEventChannel.EventResponseHandler) handled::add));

        reply.reply(new JSONObject("{\"handled\": true}"));
        reply.reply(new JSONObject("{}"));
        reply.reply(null);

        // Only a reply with handled true gives true; a missing key and a null reply both give
        // false.
        assertEquals(List.of(true, false, false), handled);
    }

    @Test
    public void theEmojiMetadataLoadFailsOnItsOwnThreadThenEnds() throws Exception {
        CountDownLatch told = new CountDownLatch(1);
        // One-slot arrays let the anonymous callback hand results back to the test thread.
        Thread[] loader = new Thread[1];
        Throwable[] failure = new Throwable[1];

        new UpdateHelper(RuntimeEnvironment.getApplication()).load(new EmojiCompat.MetadataRepoLoaderCallback() {
            @Override
            public void onFailed(Throwable error) {
                loader[0] = Thread.currentThread();
                failure[0] = error;
                told.countDown();
            }
        });

        assertTrue(told.await(5, TimeUnit.SECONDS));
        // The callback runs on the loader's named thread, not on the test thread.
        assertEquals("EmojiCompatInitializer", loader[0].getName());
        assertEquals("No emoji font provider is installed", failure[0].getMessage());
        // MetadataLoadTask shuts its executor down after the callback, so the thread should end.
        loader[0].join(5000);
        assertFalse(loader[0].isAlive());
    }
}
