/*
 * Multipart request body that reports upload progress. writeTo wraps the destination stream in a
 * counting filter, which calls the listener with the running byte total after every write.
 */
package com.velrivia.s10.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public ProgressMultipartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // A fresh wrapper is made per call, so a second writeTo starts counting again from zero.
        super.writeTo(new ProgressOutputStream(outstream, listener));
    }

    public interface ProgressListener {
        void onProgress(long progress);
    }


    static class ProgressOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long bytesWritten;

        ProgressOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            bytesWritten = 0;
        }

        /**
         * Writes the whole range straight to the inner stream instead of using
         * FilterOutputStream's byte-by-byte default, which would also run write(int) and count
         * each byte twice. For example, chunks of 4096 then 100 bytes report 4096 then 4196.
         */
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            bytesWritten += len;
            listener.onProgress(bytesWritten);
        }

        /**
         * Counts one byte per call; the listener must be non-null, since every write invokes it.
         */
        public void write(int b) throws IOException {
            out.write(b);
            bytesWritten++;
            listener.onProgress(bytesWritten);
        }
    }

}
