/*
 * Reads four item tables in turn from the "goods" resource: names, effects, properties and
 * descriptions. Each section has a label that is printed, a description string, a factor byte, a
 * row count, and one length per row that is multiplied by the factor. A separator short follows,
 * then the row values in order. Any exception is printed and the stream is still closed. Tables
 * read before a failure keep their new contents.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class GoodsLoader {
	public static String[][] goodsNames;
	public static short[][] goodsEffects;
	public static short[][] goodsProperties;
	public static String[][] goodsDescriptions;
	public static byte goodsNameFactor;
	public static byte effectFactor;
	public static byte propertyFactor;
	public static byte descriptionFactor;

	public static void loadGoods() {
		DataInputStream in = null;
		try {
			in = Engine.openResource("goods");
			readGoods(in);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static void readGoods(DataInputStream in) throws IOException {
		if (in != null) {
			// The header holds a printed string, a skipped byte and a second printed string, and
			// is read before the first section.
			System.out.println("loadGoodsData >>" + in.readUTF());
			in.readByte();
			System.out.println("loadGoodsData >>" + in.readUTF());
			String descGoodsName = in.readUTF();
			goodsNameFactor = in.readByte();
			short count = in.readShort();
			goodsNames = new String[count][];
			for (int i = 0; i < goodsNames.length; i++) {
				// A row length of 3 with a factor of 2 allocates and later reads 6 strings.
				goodsNames[i] = new String[in.readShort() * goodsNameFactor];
			}
			// The separator is read only to keep the stream aligned with the values that follow.
			short separator = in.readShort();
			for (int i = 0; i < goodsNames.length; i++) {
				for (int j = 0; j < goodsNames[i].length; j++) {
					goodsNames[i][j] = in.readUTF();
				}
			}
			System.out.println("loadGoodsData >>" + in.readUTF());
			String descEffects = in.readUTF();
			effectFactor = in.readByte();
			count = in.readShort();
			goodsEffects = new short[count][];
			for (int i = 0; i < goodsEffects.length; i++) {
				goodsEffects[i] = new short[in.readShort() * effectFactor];
			}
			separator = in.readShort();
			for (int i = 0; i < goodsEffects.length; i++) {
				for (int j = 0; j < goodsEffects[i].length; j++) {
					goodsEffects[i][j] = in.readShort();
				}
			}
			System.out.println("loadGoodsData >>" + in.readUTF());
			String descProperties = in.readUTF();
			propertyFactor = in.readByte();
			count = in.readShort();
			goodsProperties = new short[count][];
			for (int i = 0; i < goodsProperties.length; i++) {
				goodsProperties[i] = new short[in.readShort() * propertyFactor];
			}
			separator = in.readShort();
			for (int i = 0; i < goodsProperties.length; i++) {
				for (int j = 0; j < goodsProperties[i].length; j++) {
					goodsProperties[i][j] = in.readShort();
				}
			}
			System.out.println("loadGoodsData >>" + in.readUTF());
			String desc = in.readUTF();
			descriptionFactor = in.readByte();
			count = in.readShort();
			goodsDescriptions = new String[count][];
			for (int i = 0; i < goodsDescriptions.length; i++) {
				goodsDescriptions[i] = new String[in.readShort() * descriptionFactor];
			}
			separator = in.readShort();
			for (int i = 0; i < goodsDescriptions.length; i++) {
				for (int j = 0; j < goodsDescriptions[i].length; j++) {
					goodsDescriptions[i][j] = in.readUTF();
				}
			}
			System.out.println("loadGoodsData >> OVER");
		}
	}
}
