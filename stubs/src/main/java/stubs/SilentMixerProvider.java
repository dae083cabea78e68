/*
 * Stand-in for an audio output device, which these machines lack: a Java Sound mixer whose Clip
 * plays silently. It reads the whole clip, runs for the clip's length, reports its position and
 * sends START and STOP events like a sounding clip. Found through
 * META-INF/services/javax.sound.sampled.spi.MixerProvider.
 */
package stubs;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Gives Java Sound one mixer, made as a dynamic proxy, whose single source line info matches
 * signed and unsigned 8-bit and signed 16-bit PCM of any rate and channel count. Each getLine call
 * builds a new SilentClip, whose Clip proxy keeps time from the system clock and one shared daemon
 * Timer in place of sound output.
 */
public class SilentMixerProvider extends MixerProvider {

    private static final Mixer.Info INFO = new Mixer.Info("Silent", "stubs",
            "Plays clips silently", "1.0") {
    };

    /** A clip of any PCM format: unspecified rates and channels match every one. */
    private static final Line.Info CLIP = new DataLine.Info(Clip.class, new AudioFormat[] {
            pcm(AudioFormat.Encoding.PCM_SIGNED, 8, false),
            pcm(AudioFormat.Encoding.PCM_UNSIGNED, 8, false),
            pcm(AudioFormat.Encoding.PCM_SIGNED, 16, false),
            pcm(AudioFormat.Encoding.PCM_SIGNED, 16, true) },
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

    private static final Timer timer = new Timer(true);

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { INFO };
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != null && info != INFO) {
            throw new IllegalArgumentException(info.toString());
        }
        return (Mixer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { Mixer.class }, new InvocationHandler() {
                    public Object invoke(Object mixer, Method method, Object[] args) {
                        String name = method.getName();
                        if (name.equals("getMixerInfo")) {
                            return INFO;
                        } else if (name.equals("getSourceLineInfo")) {
                            return args == null ? new Line.Info[] { CLIP } : lineInfos(args[0]);
                        } else if (name.equals("getTargetLineInfo")
                                || name.equals("getSourceLines")
                                || name.equals("getTargetLines")) {
                            // getSourceLines gives an empty array even while clips from this mixer
                            // are open, unlike a mixer that lists its open lines.
                            return name.endsWith("Info") ? new Line.Info[0] : new Line[0];
                        } else if (name.equals("isLineSupported")) {
                            return Boolean.valueOf(((Line.Info) args[0]).matches(CLIP));
                        } else if (name.equals("getLine")) {
                            // The requested Line.Info is ignored and a new clip is always given,
                            // where a real mixer throws IllegalArgumentException for a line it
                            // does not support.
                            return new SilentClip().line;
                        } else if (name.equals("getMaxLines")) {
                            return Integer.valueOf(AudioSystem.NOT_SPECIFIED);
                        }
                        // Other Mixer methods, such as open, close and getControls, do nothing and
                        // give false, zero or null.
                        return defaultValue(method, mixer, args);
                    }
                });
    }

    private static AudioFormat pcm(AudioFormat.Encoding encoding, int bits, boolean bigEndian) {
        int any = AudioSystem.NOT_SPECIFIED;
        return new AudioFormat(encoding, any, bits, any, any, any, bigEndian);
    }

    private static Line.Info[] lineInfos(Object info) {
        return ((Line.Info) info).matches(CLIP) ? new Line.Info[] { CLIP } : new Line.Info[0];
    }

    static Object defaultValue(Method method, Object self, Object[] args) {
        Class type = method.getReturnType();
        if (method.getName().equals("equals")) {
            return Boolean.valueOf(self == args[0]);
        } else if (method.getName().equals("hashCode")) {
            return Integer.valueOf(System.identityHashCode(self));
        } else if (method.getName().equals("toString")) {
            return INFO.getName();
        } else if (type == boolean.class) {
            return Boolean.FALSE;
        } else if (type == int.class) {
            return Integer.valueOf(0);
        } else if (type == long.class) {
            return Long.valueOf(0);
        } else if (type == float.class) {
            return Float.valueOf(0);
        }
        return null;
    }

    /**
     * The clip's state; its line is a Clip proxy that calls it.
     */
    static class SilentClip implements InvocationHandler {
        final Line line = (Line) Proxy.newProxyInstance(SilentClip.class.getClassLoader(),
                new Class[] { Clip.class }, this);

        private final Vector listeners = new Vector();

        private AudioFormat format;

        private long frames;

        private long lengthMicros;

        /** Position when the clip last started or stopped, and the time it started. */
        private long positionMicros;

        private long startedAt;

        private boolean open;

        private TimerTask end;

        public synchronized Object invoke(Object self, Method method, Object[] args)
                throws IOException {
            String name = method.getName();
            // Only open(AudioInputStream) loads the clip: open(AudioFormat, byte[], int, int)
            // falls to defaultValue and leaves the clip closed with no format, where a real Clip
            // opens with that data.
            if (name.equals("open") && args != null && args[0] instanceof AudioInputStream) {
                AudioInputStream stream = (AudioInputStream) args[0];
                format = stream.getFormat();
                byte[] buffer = new byte[4096];
                long bytes = 0;
                for (int n; (n = stream.read(buffer)) != -1;) {
                    bytes += n;
                }
                frames = bytes / Math.max(1, format.getFrameSize());
                lengthMicros = (long) (frames * 1000000L / format.getFrameRate());
                open = true;
                send(LineEvent.Type.OPEN);
            } else if (name.equals("start")) {
                play(0);
            } else if (name.equals("loop")) {
                play(((Integer) args[0]).intValue());
            } else if (name.equals("stop")) {
                halt();
            } else if (name.equals("close")) {
                halt();
                open = false;
                send(LineEvent.Type.CLOSE);
            } else if (name.equals("addLineListener")) {
                listeners.addElement(args[0]);
            } else if (name.equals("removeLineListener")) {
                listeners.removeElement(args[0]);
            } else if (name.equals("getMicrosecondPosition")) {
                return Long.valueOf(position());
            } else if (name.equals("setMicrosecondPosition")) {
                positionMicros = Math.min(((Long) args[0]).longValue(), lengthMicros);
                startedAt = System.currentTimeMillis();
            } else if (name.equals("getMicrosecondLength")) {
                return Long.valueOf(lengthMicros);
            } else if (name.equals("getFrameLength")) {
                return Integer.valueOf((int) frames);
            } else if (name.equals("getFormat")) {
                return format;
            } else if (name.equals("isOpen")) {
                return Boolean.valueOf(open);
            } else if (name.equals("isRunning") || name.equals("isActive")) {
                return Boolean.valueOf(end != null);
            } else if (name.equals("getLineInfo")) {
                return new DataLine.Info(Clip.class, format);
            } else {
                return defaultValue(method, self, args);
            }
            return null;
        }

        private long position() {
            if (end == null) {
                return positionMicros;
            }
            long played = positionMicros + (System.currentTimeMillis() - startedAt) * 1000;
            return lengthMicros == 0 ? 0 : played % lengthMicros;
        }

        /**
         * Runs for the rest of the clip and then count more times; Clip.LOOP_CONTINUOUSLY runs
         * until stop.
         */
        private void play(int count) {
            if (end != null) {
                return;
            }
            startedAt = System.currentTimeMillis();
            end = new TimerTask() {
                public void run() {
                    synchronized (SilentClip.this) {
                        if (end == this) {
                            positionMicros = lengthMicros;
                            end = null;
                            send(LineEvent.Type.STOP);
                        }
                    }
                }
            };
            if (count != Clip.LOOP_CONTINUOUSLY) {
                timer.schedule(end, (lengthMicros - positionMicros) / 1000
                        + count * lengthMicros / 1000);
            }
            send(LineEvent.Type.START);
        }

        private void halt() {
            if (end != null) {
                positionMicros = position();
                end.cancel();
                end = null;
                send(LineEvent.Type.STOP);
            }
        }

        private void send(LineEvent.Type type) {
            LineEvent event = new LineEvent(line, type,
                    (long) (position() * format.getFrameRate() / 1000000));
            for (int i = 0; i < listeners.size(); i++) {
                ((LineListener) listeners.elementAt(i)).update(event);
            }
        }
    }
}
