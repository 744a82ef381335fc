import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts EasyDict in MicroEmulator with no window, as a phone's MIDP runtime starts it, and works
 * its form as a user does.
 */
final class Host {

  final EasyDict midlet;
  final DisplayAccess display;
  final Form form;

  Host(String... hostArgs) throws Exception {

    List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system"));
    args.addAll(Arrays.asList(hostArgs));
    args.add("EasyDict");
    Headless.main(args.toArray(new String[0]));
    midlet = (EasyDict) MIDletBridge.getCurrentMIDlet();
    display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    // The host shows the form through its event queue
    for(int i = 0; i < 100 && display.getCurrent() == null; i++)
      Thread.sleep(50);
    form = (Form) display.getCurrent();

  }

  TextField input() {
    return (TextField) form.get(0);
  }

  Item result() {
    return form.get(1);
  }

  // Puts the word in the field and tells the MIDlet, as the form does when the field changes
  String search(String word) {

    input().setString(word);
    midlet.itemStateChanged(input());
    return resultText();

  }

  String resultText() {

    if(result() instanceof StringItem)
      return ((StringItem) result()).getText();
    try {
      Field text = DefinitionItem.class.getDeclaredField("text");
      text.setAccessible(true);
      return (String) text.get(result());
    }
    catch(ReflectiveOperationException e) {
      throw new AssertionError(e);
    }

  }

  // Chooses the form's command with this label, as the soft key does
  void command(String label) {

    for(Object ui : display.getCurrentUI().getCommandsUI()) {
      Command command = ((CommandUI) ui).getCommand();
      if(command.getLabel().equals(label)) {
        display.commandAction(command, form);
        return;
      }
    }
    throw new AssertionError("no command " + label);

  }

}
