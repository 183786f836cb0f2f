/*
 * Unwraps server packets by their first byte until a plain frame remains. Types '1' and '5' yield
 * the payload after the type byte. Type '7' is zlib-inflated, and types '6' and '<' are expanded
 * by the shared httpDefaults and mailProtocol codecs; each result is filtered again, so its own
 * first byte picks the next step. Any other type, an empty buffer or a failed step gives null.
 * getMode reports 2, which makes ProxyHandler read length-prefixed packets.
 */
package unnamed;

import com.jcraft.jzlib.JZlib;

import multime.MultiME;

public final class PacketDecoder implements PacketFilter {
    static HttpDefaults httpDefaults;
    static MailProtocol mailProtocol;

    static {
        MultiME.classLoaded("bn");
        httpDefaults = new HttpDefaults();
        mailProtocol = new MailProtocol();
    }

    private static synchronized int inflateInto(final ByteWriter input, final byte[] output) {
        // Settings.inflateStream is shared, so its fields are set and used under its lock. Input
        // starts at index 1, past the type byte, which leaves position minus one bytes available.
        synchronized (Settings.inflateStream) {
            Settings.inflateStream.next_in = input.buffer;
            Settings.inflateStream.next_in_index = 1;
            Settings.inflateStream.next_out = output;
            Settings.inflateStream.next_out_index = 0;
            Settings.inflateStream.avail_in = -1 + input.position;
            Settings.inflateStream.avail_out = output.length;
            final int status = Settings.inflateStream.inflateInit();
            if (status != JZlib.Z_OK) {
                return status;
            }
            final int finished = Settings.inflateStream.inflate(JZlib.Z_NO_FLUSH);
            if (finished == JZlib.Z_STREAM_END) {
                // On success the inflated byte count is returned; otherwise the status code from
                // inflate is returned.
                return (int) Settings.inflateStream.total_out;
            } else {
                return finished;
            }
        }
    }

    public final Frame filter(ByteWriter input, int capacity) {
        if (input != null) {
            if (input.position != 0) {
                switch (input.buffer[0]) {
                    case '1':
                    case '5':
                        return new Frame(input.buffer, 1, input.position - 1);

                    case '7':
                        final byte[] converted = new byte[capacity];
                        final int result = inflateInto(input, converted);
                        // A return of 1, or of 10 and more, is taken as output; 0 and the negative
                        // zlib error codes end in null.
                        if (result >= 10 || result == 1) {
                            // The compressed buffer is dropped before recursing, so only the
                            // inflated copy stays referenced.
                            input.buffer = null;
                            return filter(new ByteWriter(converted, result), capacity);
                        } else {
                            return null;
                        }

                    case '6': {
                        final ByteWriter decoded = httpDefaults.decode(input.buffer, 1, input.position, capacity);
                        input.buffer = null;
                        return filter(decoded, capacity);
                    }

                    case '<': {
                        final ByteWriter decoded = mailProtocol.decode(input.buffer, 1, input.position, capacity);
                        input.buffer = null;
                        return filter(decoded, capacity);
                    }

                    default:
                        break;
                }
            }
        }
        return null;
    }

    public final int getMode() {
        return 2;
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bn");
        httpDefaults = new HttpDefaults();
        mailProtocol = new MailProtocol();
    }

    public static void staticSuperCleaningRoutine() {
        httpDefaults = null;
        mailProtocol = null;
    }
}
