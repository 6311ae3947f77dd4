package music.f2bcutter.mp3editor.commands;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An ffmpeg argument list, built in call order. It travels inside a Playlist, so it is Serializable.
 */
public class Command implements Serializable {

    private final ArrayList<String> arguments;

    private Command(ArrayList<String> arguments) {
        this.arguments = arguments;
    }

    public ArrayList<String> getArguments() {
        return arguments;
    }

    /** The one builder; its names are the spellings the screens were written with. */
    public static class CommandBuilder {
        private final ArrayList<String> arguments = new ArrayList<>();

        public CommandBuilder addFlag(String flag) {
            arguments.add(flag);
            return this;
        }

        public CommandBuilder addOption(String option, String value) {
            arguments.add(option);
            arguments.add(value);
            return this;
        }

        public CommandBuilder add(String option, String value) {
            return addOption(option, value);
        }

        public CommandBuilder addArg(String option, String value) {
            return addOption(option, value);
        }

        /** Appends an output file where it stands, so options after it belong to a next output. */
        public CommandBuilder setOutput(String path) {
            arguments.add(path);
            return this;
        }

        public CommandBuilder addOutput(String path) {
            return setOutput(path);
        }

        public Command build() {
            return new Command(new ArrayList<>(arguments));
        }
    }
}
