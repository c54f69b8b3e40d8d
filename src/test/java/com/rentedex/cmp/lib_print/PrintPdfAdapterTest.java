/*
 * Checks PrintPdfAdapter.onWrite, which copies the PDF at the given path into the print output and
 * reports through the write callback. The first test writes 25 KiB of seeded random data and
 * compares the output byte for byte. The second points the adapter at a file that does not exist
 * and expects onWriteFailed with a message naming it. Both tests check the callback right after
 * onWrite returns, so they rely on the write completing before the call returns.
 */
package com.rentedex.cmp.lib_print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;

import com.rentedex.cmp.common.base.BaseApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** Printing a PDF: its bytes go unchanged to the printer's output; a file that can't be read fails the job. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PrintPdfAdapterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesTheFilesBytesToThePrintOutput() throws Exception {
        // 25 KiB of random bytes from the fixed seed 7, so the content is the same on every run.
        byte[] pdf = new byte[25 * 1024];
        new Random(7).nextBytes(pdf);
        File in = folder.newFile("doc.pdf");
        Files.write(in.toPath(), pdf);
        File out = folder.newFile("out.pdf");
        boolean[] finished = {false};
        // The adapter closes the output itself.
        ParcelFileDescriptor destination = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_WRITE_ONLY);
        new PrintPdfAdapter(in.getPath()).onWrite(new PageRange[]{PageRange.ALL_PAGES}, destination, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        finished[0] = true;
                    }
                });
        // Read right after onWrite returns, so onWriteFinished must already have run on this
        // thread.
        assertTrue(finished[0]);
        assertArrayEquals(pdf, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void aMissingFileFailsTheJob() throws Exception {
        CharSequence[] failure = {null};
        // On this failing path the test itself closes the descriptor through try-with-resources.
        try (ParcelFileDescriptor destination = ParcelFileDescriptor.open(folder.newFile("out.pdf"), ParcelFileDescriptor.MODE_WRITE_ONLY)) {
            new PrintPdfAdapter(new File(folder.getRoot(), "gone.pdf").getPath()).onWrite(new PageRange[]{PageRange.ALL_PAGES}, destination,
                    new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFailed(CharSequence error) {
                            failure[0] = error;
                        }
                    });
        }
        // String.valueOf turns a null failure into the text "null", so a callback that never fired
        // fails this check instead of throwing.
        assertTrue(String.valueOf(failure[0]).contains("gone.pdf"));
    }
}
