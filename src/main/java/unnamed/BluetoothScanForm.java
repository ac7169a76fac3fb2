package unnamed;

import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * This class is used for the form that allows the user to scan
 * for bluetooth devices nearby.
 */
public final class BluetoothScanForm extends Form implements Runnable, DiscoveryListener, CommandListener {
	/** The command to begin a bluetooth scan. */
	private Command scanCommand = null;
	 
	/** The command to stop a bluetooth scan. */
	private Command cancelCommand = null;
	 
	/** The command to connect to a detected bluetooth device. */
	private Command connectCommand = null;
	 
	/** The command to unbind the stored bluetooth device. */
	private Command unbindCommand = null;
	 
	/** The command that navigates to a previous form. */
	private Command backCommand = null;
	 
	/** The choice group attached to this form that displays all the detected
	 * bluetooth devices.
	 */
	private ChoiceGroup deviceList = null;
	 
	/** The string item attached to this form that displays the status of the scan. */
	private StringItem statusItem = null;
	 
	/** The string item attached to this form that displays the stored device. */
	private StringItem deviceItem = null;
	 
	/** The midlet that controls this form. */
	private S88 midlet = null;
	 
	/** The interface used to notify a previous form. */
	private BackListener navigator = null;
	 
	/** The lock used to handle synchronization. */
	private Object lock = new Object();
	 
	/** The bluetooth discovery agent class. */
	private DiscoveryAgent agent = null;
	 
	/** The bluetooth local device class. */
	private LocalDevice localDevice = null;
	 
	/** The bluetooth device stored in the settings. */
	private String boundDeviceName = "";
	 
	/** The list of bluetooth devices that were discovered. */
	private Vector devices = new Vector();

	/**
	 * Constructor that makes use of the midlet, a previous form, and a title
	 * to setup a bluetooth form for scanning, unbinding, or connecting.
	 * @param mMain The midlet.
	 * @param bl The previous form.
	 * @param title The title of the form in text.
	 * @throws BluetoothStateException if the local device cannot be obtained.
	 */
	public BluetoothScanForm(S88 mMain, BackListener bl, String title) throws BluetoothStateException {
		// Set the title.
		super(title);

		// Set the midlet.
		midlet = mMain;

		// Set the form.
		navigator = bl;

		// Get the local bluetooth device as well as the discovery agent.
		localDevice = LocalDevice.getLocalDevice();
		// The constructor throws BluetoothStateException from these two calls, so no form is built
		// when the local device cannot be obtained.
		agent = localDevice.getDiscoveryAgent();

		// Get the stored bluetooth device setting.
		boundDeviceName = midlet.getPrinterName();

		// Any failure while building items or commands is only printed, so the form may be left
		// without a status item or listener.
		try {
			// Check if the stored bluetooth device is available.
			if ((boundDeviceName != null) && !(boundDeviceName.equals(""))) {
				// If available, create a string item for it and place it in the form.
				deviceItem = new StringItem(Strings.deviceLabel[S88.languageIndex] + ":", boundDeviceName + "\n",
						StringItem.PLAIN);
				// The device item is shown only when a device is stored, and the unbind command
				// below uses the same test.
				append(deviceItem);

				// Mark the status that we are using the bound device.
				statusItem = new StringItem(null, Strings.scanHint[S88.languageIndex], StringItem.PLAIN);
			}
			else {
				// If not bound, mark the status to start scanning.
				statusItem = new StringItem(null, Strings.noDeviceText[S88.languageIndex] + "\n" + Strings.scanHint[S88.languageIndex],
						StringItem.PLAIN);
			}

			// Place a string item for the status.
			append(statusItem);

			// Create the scan command.
			scanCommand = new Command(Strings.scanLabel[S88.languageIndex], Command.ITEM, 1);

			// Create the back command.
			backCommand = new Command(Strings.backLabel[S88.languageIndex], Command.EXIT, 1);

			// Add both commands and add the listener for this object.
			addCommand(scanCommand);

			// If we have an unbind command, add that command.
			if ((boundDeviceName != null) && !(boundDeviceName.equals(""))) {
				// Priority 2 places unbind after the scan command in the menu.
				unbindCommand = new Command(Strings.unbindLabel[S88.languageIndex], Command.ITEM, 2);
				addCommand(unbindCommand);
			}

			addCommand(backCommand);
			// This form handles its own commands; without the listener no command would react.
			setCommandListener(this);
		}
		catch (Exception e) {
			// We got an exception, print the stack trace.
			e.printStackTrace();
		}
	}

	/**
	 * Perform the command if necessary.
	 * @param cmd The command being performed.
	 * @param disp The current form that the command is being performed for.
	 */
	public final void commandAction(Command cmd, Displayable disp) {
		// Commands are matched by reference, and every branch creates new Command objects, so only
		// the current instances match.
		if (cmd == scanCommand) {
			// Update the status.
			statusItem.setText(Strings.scanningText[S88.languageIndex]);

			// Clear the form, keeping the status, and forget the devices of an earlier scan.
			deleteAll();
			append(statusItem);
			deviceList = null;
			devices.removeAllElements();

			// Start scanning for devices.
			try {
				agent.startInquiry(DiscoveryAgent.GIAC, this);
			}
			catch (Exception e) {
				// The inquiry did not start, e.g. the radio is busy or off: say so and keep the
				// scan and back commands.
				statusItem.setText(Strings.requestFailedText[S88.languageIndex]);
				return;
			}

			// Remove the scan, back, and unbind commands, and the connect command of an earlier scan.
			removeCommand(scanCommand);
			if (connectCommand != null)
				removeCommand(connectCommand);

			try {
				// unbindCommand is null when no device was stored, and removing a null command is
				// only caught here.
				removeCommand(unbindCommand);
			}
			catch (Exception f) {}

			removeCommand(backCommand);

			// Create the connect and cancel commands while the device is scanning.
			connectCommand = new Command(Strings.connectLabel[S88.languageIndex], Command.ITEM, 1);
			// During a scan, cancel is placed under connect at priority 2.
			cancelCommand = new Command(Strings.cancelLabel[S88.languageIndex], Command.ITEM, 2);
			// A fresh back command is created so that only the current instance is matched in
			// later branches.
			backCommand = new Command(Strings.backLabel[S88.languageIndex], Command.EXIT, 1);

			// Add the commands to the form.
			addCommand(connectCommand);
			addCommand(cancelCommand);
			addCommand(backCommand);
		}
		else if (cmd == cancelCommand) {
			// Stop the inquiry; its inquiryCompleted(INQUIRY_TERMINATED) leaves the commands to
			// this branch.
			agent.cancelInquiry(this);
			statusItem.setText(Strings.scanHint[S88.languageIndex]);

			// Remove the previous scan commands.
			removeCommand(connectCommand);
			removeCommand(cancelCommand);
			removeCommand(backCommand);

			// Check if we have a selected device.
			if ((deviceList != null) && (deviceList.getSelectedIndex() >= 0)) {
				// Create the given commands if a device is selected.
				connectCommand = new Command(Strings.connectLabel[S88.languageIndex], Command.ITEM, 1);
				// With a selection, connect takes priority 1 and scan drops to 2; without one,
				// scan keeps priority 1.
				scanCommand = new Command(Strings.scanLabel[S88.languageIndex], Command.ITEM, 2);
				backCommand = new Command(Strings.backLabel[S88.languageIndex], Command.EXIT, 1);

				addCommand(connectCommand);
			}
			else {
				// Otherwise, just have the scan command.
				scanCommand = new Command(Strings.scanLabel[S88.languageIndex], Command.ITEM, 1);
				backCommand = new Command(Strings.backLabel[S88.languageIndex], Command.EXIT, 1);
			}

			addCommand(scanCommand);
			addCommand(backCommand);
		}
		else if (cmd == connectCommand) {
			 // Without a discovered and selected device, connect does nothing.
			 if ((deviceList != null) && (deviceList.getSelectedIndex() >= 0)) {
				 // Get the address of the selected device.
				 HttpUtil hr = (HttpUtil) devices.elementAt(deviceList.getSelectedIndex());

				 // Set the bluetooth address.
				 midlet.setPrinterAddress(hr.address);

				 // Set the device name.
				 midlet.setPrinterName(hr.name);

				 // The address and name are persisted at once, so the binding survives a restart.
				 midlet.saveSession();

				 // Show an alert.
				 Alert a = new Alert("");
				 a.setString(Strings.deviceSavedText[S88.languageIndex]);
				 // FOREVER keeps the alert up until the user chooses a command, here the form's
				 // back command.
				 a.setTimeout(Alert.FOREVER);
				 a.setType(AlertType.INFO);

				 // Add a back command to the alert and show it to the user.
				 a.addCommand(backCommand);
				 midlet.showAlert(a);
			 }
		}
		else if (cmd == backCommand) {
			// Stop a running inquiry, so that no discovery callback comes after the fields are cleared.
			agent.cancelInquiry(this);

			// Deallocate all the bluetooth variables.
			scanCommand = null;
			// Every field is cleared on back, so this form must not be shown or used again; a
			// later command would hit null fields.
			unbindCommand = null;
			cancelCommand = null;
			connectCommand = null;
			backCommand = null;
			deviceList = null;
			statusItem = null;
			deviceItem = null;
			lock = null;
			agent = null;
			localDevice = null;
			devices = null;

			// Proceed to the previous form.
			navigator.goBack();
		}
		else if (cmd == unbindCommand) {
			// Set the bluetooth address to empty.
			midlet.setPrinterAddress("");

			// Set the bluetooth device name to empty.
			midlet.setPrinterName("");

			// Persist the cleared binding straight away, as connect does.
			midlet.saveSession();

			// Indicate that the device was removed.
			Alert a = new Alert("");
			a.setString(Strings.deviceRemovedText[S88.languageIndex]);
			a.setTimeout(Alert.FOREVER);
			a.setType(AlertType.INFO);

			// The form is rebuilt below after the alert is requested, so it is up to date when the
			// alert is dismissed.
			midlet.showAlert(a);

			// Clear the form and reset the status.
			deleteAll();

			statusItem = new StringItem(null, Strings.noDeviceText[S88.languageIndex] + "\n" + Strings.scanHint[S88.languageIndex],
				StringItem.PLAIN);
			append(statusItem);

			// With no device bound, unbind is removed, leaving scan and back.
			removeCommand(unbindCommand);
		}

		// Commands that match no branch are ignored.
		return;
	}

	/**
	 * Required by the Runnable interface. Not used.
	 */
	public final void run() {
		// Intentionally left blank.
	}

	/**
	 * Required by the DiscoveryListener interface for service
	 * discovery. Not used.
	 * @param transID ID of the transaction used to start the service discovery.
	 * @param servRecord List of service records that have been discovered thus far.
	 */
	public final void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
		// Intentionally left blank.
	}

	/**
	 * Required by the DiscoveryListener interface for service
	 * discovery. Not used.
	 * @param transID ID of the transaction used to start the service discovery.
	 * @param respCode The response code that indicates the status code of the
	 * service search.
	 */
	public final void serviceSearchCompleted(int transID, int respCode) {
		// Intentionally left blank.
	}

	/**
	 * Required by the DiscoveryListener interface for device discovery,
	 * this is the callback function that allows us to detect a bluetooth
	 * device nearby.
	 * @param RemoteDevice A reference to the remote device.
	 * @param devClass A reference to the device class of this device.
	 */
	public final void deviceDiscovered(RemoteDevice RemoteDevice, DeviceClass devClass) {
		// Any exception, for example from reading the friendly name, is printed, and that device
		// is skipped.
		try {
			System.out.println("deviceDiscovered");
			// Discovery callbacks may come from the Bluetooth stack's own thread, so changes to
			// the list and vector are serialized on lock.
			synchronized (lock) {
				// Get the friendly name of the device.
				String devName = RemoteDevice.getFriendlyName(false);

				// Check if it already is added to the list of detected devices.
				HttpUtil hr;

				// A device already listed is matched by Bluetooth address, so repeated reports of
				// one device add one entry only.
				for (int i = 0; i < devices.size(); i++) {
					hr = (HttpUtil) devices.elementAt(i);

					if (hr.address.equals(RemoteDevice.getBluetoothAddress()))
						return;
				}

				// Add the device to the device set.
				if (deviceList == null) {
					// The choice group is created on the first hit, so deviceList being non-null
					// means at least one device was found.
					deviceList = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE, new String[] {devName}, null);
					append(deviceList);
					// The first device found is selected, so connect works without the user
					// picking one.
					deviceList.setSelectedIndex(0, false);
				}
				else
					deviceList.append(devName, null);

				// Save the given remote device.
				hr = new HttpUtil();

				// deviceList and devices are appended in step, so a selected index in the list is
				// also the index into devices.
				hr.address = RemoteDevice.getBluetoothAddress();
				hr.name = devName;
				devices.addElement(hr);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Required by the DiscoveryListener interface for device discovery,
	 * this is the callback function that indicates that the device discovery
	 * process has stopped.
	 * @param discType The type of inquiry that has stopped.
	 */
	public final void inquiryCompleted(int discType) {
		// Called by the stack when the inquiry ends; the command set is rebuilt as cancel does.
		// An inquiry stopped by cancel or back was already dealt with there.
		if (discType == DiscoveryListener.INQUIRY_TERMINATED)
			return;

		statusItem.setText(Strings.scanHint[S88.languageIndex]);
		removeCommand(cancelCommand);
		removeCommand(connectCommand);
		removeCommand(backCommand);

		// Connect is offered only when a device was found and one is selected.
		if ((deviceList != null) && (deviceList.getSelectedIndex() >= 0)) {
			connectCommand = new Command(Strings.connectLabel[S88.languageIndex], Command.ITEM, 1);
			scanCommand = new Command(Strings.scanLabel[S88.languageIndex], Command.ITEM, 2);
			backCommand = new Command(Strings.backLabel[S88.languageIndex], Command.EXIT, 1);

			addCommand(connectCommand);
		}
		else {
			scanCommand = new Command(Strings.scanLabel[S88.languageIndex], Command.ITEM, 1);
			backCommand = new Command(Strings.backLabel[S88.languageIndex], Command.EXIT, 1);
		}

		addCommand(scanCommand);
		addCommand(backCommand);
	}
}
