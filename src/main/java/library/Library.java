package library;

import app.an1x.sequence.TempoTrack;
import app.an1x.voice.PacketWriter;
import app.song.Song;
import common.Application;
import common.synth.EntryTable;
import common.synth.ObjectSelection;
import common.synth.SynthItem;

/** The voices, sequences and songs the user keeps aside, in memory, for pasting into files. */
public class Library {
    private final EntryTable voices = new EntryTable();
    private final EntryTable sequences = new EntryTable();
    private final EntryTable songs = new EntryTable();

    /** Adds a copy of each selected voice, sequence or song, then refreshes the views. */
    public void add(Application app, ObjectSelection selection) {
        for (SynthItem item : selection.getItems()) {
            SynthItem copy = (SynthItem) item.clone();
            if (copy instanceof PacketWriter) {
                voices.add(new VoiceEntry((PacketWriter) copy));
            } else if (copy instanceof TempoTrack) {
                sequences.add(new SequenceEntry((TempoTrack) copy));
            } else if (copy instanceof Song) {
                songs.add(new SongEntry((Song) copy));
            }
        }
        app.refreshViews();
    }

    public EntryTable getVoiceEntries() {
        return voices;
    }

    public EntryTable getSequenceEntries() {
        return sequences;
    }

    public EntryTable getSongEntries() {
        return songs;
    }
}
