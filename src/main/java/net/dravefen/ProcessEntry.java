/*
 * Parses one line of process-listing text into a process entry, scores it for sorting and can
 * shorten its process name to a package name. The constructor splits the line once and fills every
 * field; getScore then works out a value from priority, shift and weight, caches it, and compareTo
 * orders entries by it. The separators used for splitting come from decodeString and its key
 * table. Custom writeObject and readObject save and restore only some of the fields.
 */
package net.dravefen;

import android.os.Process;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

final class ProcessEntry implements Serializable, Comparable {
    private static int sequence = 0;
    private static int sequenceNext = 1;
    private static final byte[] decodeKey = {
            37, 76, 110, -121, 47, -48
    };
    private int uid;
    private int pid;
    private String userName;
    private String state;
    private String name;
    private int priority;
    private int shift;
    private int weight;
    private boolean hasFullFields;
    /**
     * Filled on the first getScore call and reused afterwards, so later field changes never update
     * the score.
     */
    private int cachedScore = 0;
    private boolean scoreComputed = false;

    @Override
    public final int compareTo(final Object arg) {
        int r = 0;
        ProcessEntry e = (ProcessEntry) arg;
        if (getScore() <= e.getScore()) {
            if (getScore() < e.getScore()) {
                int next = sequence + 45;
                sequenceNext = next % 128;
                r = -1;
            }
        }
        else {
            int next = sequence + 69;
            sequenceNext = next % 128;
            r = 1;
        }
        return r;
    }

    ProcessEntry(final String line) throws Exception {
        // The line must have exactly 16 tokens, or at least 17 so that index 16 exists; otherwise
        // indexing throws, and a non-numeric field throws NumberFormatException.
        String[] tokens = line.split(this.decodeString((short)0x1, (byte)0x1, (byte)0x1).intern());
        this.userName = tokens[0];
        this.uid = Process.getUidForName(this.userName);
        this.pid = Integer.parseInt(tokens[1]);
        final int PRUNE_TOKEN = 9;
        final int EXTRACT_TOKEN = 13;
        final int PRIORITY_TOKEN = 14;
        final int STATUT_TOKEN = 15;
        final int NICE_TOKEN = 16;
        // Only this branch sets hasFullFields, which picks the shift formula in getScore; weight
        // stays 0 here.
        if (tokens.length == 16) {
            this.state = tokens[PRUNE_TOKEN];
            this.name = tokens[EXTRACT_TOKEN];
            this.priority = Integer.parseInt(tokens[PRIORITY_TOKEN]);
            this.shift = Integer.parseInt(tokens[STATUT_TOKEN]);
            this.hasFullFields = true;
        }
        else {
            this.state = tokens[PRUNE_TOKEN];
            this.name = tokens[EXTRACT_TOKEN];
            this.priority = Integer.parseInt(tokens[PRIORITY_TOKEN]);
            this.shift = Integer.parseInt(tokens[STATUT_TOKEN]);
            this.weight = Integer.parseInt(tokens[NICE_TOKEN]);
            this.hasFullFields = false;
        }
    }

    /**
     * Take the full name of the process including all abstractions. Return the whole name if the process
     * name is a real package name else extract the package name from the name composed by the separator
     */
    final String getPackageName() {
        // Both calls use the same decoded string, and split treats it as a regex, keeping the text
        // before its first match; a name that starts with a match gives an empty string.
        return (this.name.contains(decodeString((short)0, (byte)0, (byte)0).intern())
                ? this.name.split(decodeString((short)0, (byte)0, (byte)0).intern())[0]
                : this.name);
    }

    /**
     * With hasFullFields set, priority is shifted right by the absolute shift, e.g. 20 with shift
     * 2 or -2 gives 5 and shift 0 gives 20. Otherwise the score is priority + weight * shift, e.g.
     * 20 + 3 * -2 = 14.
     */
    final int getScore() {
        int s = 0;
        if (scoreComputed) {
            int next = sequenceNext + 27;
            sequence = next % 128;
            s = cachedScore;
        }
        else if (!hasFullFields) {
            cachedScore = priority + weight * shift;
            scoreComputed = true;
            s = cachedScore;
        }
        else {
            cachedScore = this.priority;
            int next = sequence + 25;
            sequenceNext = next % 128;
            if (shift > 0) {
                cachedScore = priority >> shift;
            }
            else if (shift < 0) {
                cachedScore = priority >> -shift;
                next = sequenceNext + 25;
                sequence = next % 128;
                if (next % 2 == 0) {
                    next = sequence + 83;
                    sequenceNext = next % 128;
                }
            }
            scoreComputed = true;
            s = cachedScore;
        }
        return s;
    }

    /**
     * readObject must read these six values in exactly this order.
     */
    private void writeObject(final ObjectOutputStream stream) throws IOException {
        stream.writeInt(uid);
        stream.writeInt(pid);
        stream.writeObject(this.userName);
        stream.writeObject(this.state);
        stream.writeObject(this.name);
        stream.writeInt(this.priority);
    }

    /**
     * Shift, weight, hasFullFields and the cached score keep their defaults, so a restored entry
     * scores exactly its priority.
     */
    private void readObject(final ObjectInputStream stream) throws IOException, ClassNotFoundException {
        this.uid = stream.readInt();
        this.pid = stream.readInt();
        this.userName = (String) stream.readObject();
        this.state = (String) stream.readObject();
        this.name = (String) stream.readObject();
        this.priority = stream.readInt();
    }

    // Builds a string from a start value and successive deltas taken from the key table.
    private static String decodeString(final short offset, final byte keyOffset, final byte size) {
        // Gives size * 2 + 1 bytes: a start value, then each byte is the previous one plus a key
        // entry minus 24. The key index starts at 6 - keyOffset * 2.
        byte[] r = new byte[size * 2 + 1];
        int j = 5 - keyOffset * 2;
        int v = offset * 34 + 58;
        int i = 0;
        r[i] = (byte) v;
        while (i != r.length - 1) {
            j++;
            v = v + decodeKey[j] - 24;
            int next = sequenceNext + 7;
            sequence = next % 128;
            i++;
            r[i] = (byte) v;
        }
        // The high-byte constructor with 0 turns each byte into one char holding that byte's
        // unsigned value.
        return new String(r, 0);
    }
}
