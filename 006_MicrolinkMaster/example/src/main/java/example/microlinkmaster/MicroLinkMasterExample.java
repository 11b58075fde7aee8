package example.microlinkmaster;

import static com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.USBUsage.*;

import com.meldevo.components.MicrolinkMaster.data.DataDictionary;
import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBinaryPointInteger;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBitfield;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkEnum;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkString;
import com.meldevo.components.MicrolinkMaster.data.Usage;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator.HighTransferVoltageTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator.LowRuntimeWarningTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.UPSSupportedCommandsUtil;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.UPSNameTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.VoltageSettingTranslator;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import stubs.agent.AgentDataModel;
import stubs.ups.SerialUps;
import stubs.ups.UsbUps;

/**
 * Does what the MicroLink power source of an agent does with the translators: it loads the
 * dictionary, then reads and writes its usages through the serial and USB translators, here over
 * the stand-ins for the two UPSes and the agent's data model.
 *
 * Argument: the dictionary file (default dictionary.xml).
 */
public class MicroLinkMasterExample
{
	public static void main(String[] args) throws Exception
	{
		Vector<Object> errors = new Vector<>();
		DataDictionary dictionary = new DataDictionary();
		dictionary.parseDictionaryFile((args.length > 0) ? args[0] : "dictionary.xml", errors);
		if (!errors.isEmpty())
		{
			System.out.println("Dictionary errors: " + errors);
			System.exit(1);
		}

		new AgentDataModel().register();
		SerialUps serialUps = new SerialUps().setting("u", "264", "253", "264", "271", "280")
				.setting("q", "02", "02", "05", "07", "10").register("G", "R");
		UPSSupportedCommandsUtil.setUPSDescription("uqQG", Map.of('u', List.of("253", "264", "271", "280"),
				'q', List.of("02", "05", "07", "10")));
		UsbUps usbUps = new UsbUps().usage(CONFIG_VOLTAGE, 230, 200, 240).usage(UPS_NAME_READ, "UPS_IDEN")
				.usage(UPS_NAME_WRITE_1, "").usage(UPS_NAME_WRITE_2, "");

		HighTransferVoltageTranslator highTransfer = new HighTransferVoltageTranslator("u");
		LowRuntimeWarningTranslator lowRuntime = new LowRuntimeWarningTranslator("q");
		VoltageSettingTranslator outputVoltage = new VoltageSettingTranslator(CONFIG_VOLTAGE, "outputVoltageSetting");
		UPSNameTranslator upsName = new UPSNameTranslator(UPS_NAME_READ, "upsName", 8);

		show(dictionary, "highTransferVoltage", highTransfer.readData(serialUps));
		show(dictionary, "lowRuntimeWarning", lowRuntime.readData(serialUps));
		show(dictionary, "outputVoltageSetting", outputVoltage.readData(usbUps));
		show(dictionary, "upsName", upsName.readData(usbUps));

		// A write arrives as the usage's value in its dictionary type, sent high byte first.
		MicroLinkEnum voltage = (MicroLinkEnum) lookup(dictionary, "highTransferVoltage").theValRef;
		voltage.setEnumFromDecimalString("271");
		System.out.println("write highTransferVoltage 271: " + highTransfer.writeData(serialUps, chars(voltage)));
		show(dictionary, "highTransferVoltage", highTransfer.readData(serialUps));

		MicroLinkBinaryPointInteger warning = (MicroLinkBinaryPointInteger) lookup(dictionary, "lowRuntimeWarning").theValRef;
		warning.setBPIFromDecimalString("420");
		System.out.println("write lowRuntimeWarning 420: " + lowRuntime.writeData(serialUps, chars(warning)));
		show(dictionary, "lowRuntimeWarning", lowRuntime.readData(serialUps));

		MicroLinkBitfield volts = (MicroLinkBitfield) lookup(dictionary, "outputVoltageSetting").theValRef;
		volts.setMaskHex("7F");
		volts.setBit(6);
		System.out.println("write outputVoltageSetting 240V: " + outputVoltage.writeData(usbUps, chars(volts)));
		show(dictionary, "outputVoltageSetting", outputVoltage.readData(usbUps));

		MicroLinkString name = (MicroLinkString) lookup(dictionary, "upsName").theValRef;
		name.setValueFromSizedString(8, "MAINUPS1");
		System.out.println("write upsName MAINUPS1: " + upsName.writeData(usbUps, chars(name))
				+ ", the UPS took " + usbUps.getWrites());
	}

	private static Usage lookup(DataDictionary aDictionary, String aName) throws Exception
	{
		Usage usage = new Usage();
		usage.setName(aName);
		usage.theByteWidth = 4;
		if (!aDictionary.lookupUsage(usage, "ups"))
		{
			throw new IllegalArgumentException("No usage " + aName + " in the dictionary");
		}
		return usage;
	}

	private static void show(DataDictionary aDictionary, String aName, IMicroLinkDataType aValue) throws Exception
	{
		// The translator's value goes into the usage's value of the dictionary type, which names it.
		Usage usage = lookup(aDictionary, aName);
		if (aValue instanceof MicroLinkBitfield)
		{
			// the bits the UPS supports
			((MicroLinkBitfield) usage.theValRef).setMaskHex(((MicroLinkBitfield) aValue).getMaskHexStr());
		}
		usage.theValRef.setValueFromByteArray(aValue.getValueByteArray());
		System.out.println(usage.getFormattedFquid() + " " + aName + " = " + usage.theValRef.toDescriptiveString()
				+ ((usage.getUnits() == null) ? "" : " " + usage.getUnits()));
	}

	private static char[] chars(IMicroLinkDataType aValue)
	{
		byte[] bytes = aValue.getValueByteArray();
		char[] chars = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++)
		{
			chars[i] = (char) (bytes[i] & 0xFF);
		}
		return chars;
	}
}
