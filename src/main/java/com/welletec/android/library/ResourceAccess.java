/*
 * Serves asset reads through opaque handles: openForRead returns a File (or null), and length,
 * read and close accept any Object but only act on a File. Each File wraps a forward-only
 * InputStream from the AssetManager and tracks its position. It reopens the asset to move
 * backwards and skips to move forwards, and it measures its length lazily by skipping to the end.
 */
package com.welletec.android.library;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class ResourceAccess
{
    public final AssetManager mAssets;

    ResourceAccess(AssetManager assets) { mAssets = assets; }

    @NativeUse
    void release() {
    }

    /**
     * Returns -1 for a non-File handle; for a File the length is measured on the first request and
     * cached in f.length.
     */
    @NativeUse
    long length( Object oHandle ) {
        long length = -1;
        if( oHandle instanceof File ) {
            File f = (File)oHandle;
            if( f.length < 0 ) f.determineLength(mAssets);
            length = f.length;
        }
        return length;
    }

    @NativeUse
    Object openForRead( String name ) {
        String alt = null;
        // For .sio2 and .zip names the open falls back to the same name with .ogg appended, so
        // music.zip is tried and then music.zip.ogg; if both fail the handle is null.
        if( name.endsWith( ".sio2" ) || name.endsWith( ".zip" ) ) {
            alt = name+ ".ogg";
        }
        File f;
        try
        {
            f = new File(mAssets, name, alt);
        }
        catch( IOException e )
        {
            Log.w( "FatApps", "Failed to open file "+name+(alt==null?"":(" | "+alt))+" for read" );
            f = null;
        }
        return f;
    }

    @NativeUse
    void close(Object o) {
        if( o instanceof File ) {
            File f = (File)o;
            f.close();
        }
    }

    @NativeUse
    int read( Object o, long offset, byte[] buffer )
    {
        int bytesRead = 0;

        if( o instanceof File ) {
            File f = (File)o;

            bytesRead = f.read(mAssets, offset, buffer);
        }

        return bytesRead;
    }

    public class File {

        public File( AssetManager assets, String name, String alt ) throws IOException
        {
            length = -1;
            this.name = name;
            altName = alt;

            reopen(assets);
        }

        /**
         * If the primary name fails and an alternate exists, the alternate replaces the name and
         * is cleared, so later reopens go straight to the asset that worked. When both fail, the
         * first exception is rethrown.
         */
        private void reopen( AssetManager assets ) throws IOException {
            if( stream != null ) stream.close();

            stream = null;
            try {
                stream = assets.open(name);
            }
            catch( IOException e) {
                if (altName == null) {
                    throw e;
                }
                try {
                    stream = assets.open(altName);
                    name = altName;
                    altName = null;
                }
                catch( IOException e3) {
                    throw e;
                }
            }
            position = 0;
        }

        /**
         * Skips in 1 MiB steps until skip returns 0, leaving position at the stream end. For
         * example, a 2.5 MiB asset may take steps of 1, 1 and 0.5 MiB, and the next read at an
         * earlier offset must then reopen the stream.
         */
        public void determineLength(AssetManager assets)
        {
            long len;
            do {
                try {
                    len = stream.skip( 1024*1024 );
                }
                catch (IOException e) {
                    e.printStackTrace();
                    len = 0;
                }
                if( len > 0 ) position += len;
            }while( len > 0 );
            length = position;
        }

        public void close() {
            try
            {
                stream.close();
                stream = null;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        public int read(AssetManager assets, long offset, byte[] buffer) {
            int bytesRead = 0;
            long len;

            try {
                if( offset < position ) {
                    // The stream only moves forwards, so seeking back reopens it.
                    reopen(assets);
                }
                // Skips until offset is reached or skip returns 0; if the stream ends first,
                // position stays short of offset and no data is read.
                if( offset > position ) {
                    do {
                        try
                        {
                            len = stream.skip(offset - position);
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            len = 0;
                        }
                        position += len;
                    } while( len > 0 );
                }
                if( offset == position )
                {
                    bytesRead = stream.read(buffer, 0, buffer.length);
                    // At end of stream read returns -1, which is reported as 0 bytes.
                    if (bytesRead > 0) {
                        position += bytesRead;
                    } else {
                        bytesRead = 0;
                    }
                }
            }
            catch( IOException e ) {
                e.printStackTrace();
            }
            return bytesRead;

        }

        public String name;
        public String altName;
        public long position;
        public long length;
        public InputStream stream;
    }
}
