import java.io.DataInputStream;
import java.io.IOException;

public final class GoodsLoader {
	public static String[][] goodsNames;
	public static short[][] goodsValuesA;
	public static short[][] goodsValuesB;
	public static String[][] goodsDescriptions;
	public static byte goodsNameFactor;
	public static byte valueFactorA;
	public static byte valueFactorB;
	public static byte descriptionFactor;

	public static void loadGoods() {
		DataInputStream in = null;
		try {
			in = v._acStringcDataInputStream("goods");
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
			System.out.println("loadGoodsData >>" + in.readUTF());
			in.readByte();
			System.out.println("loadGoodsData >>" + in.readUTF());
			String descGoodsName = in.readUTF();
			goodsNameFactor = in.readByte();
			short count = in.readShort();
			goodsNames = new String[count][];
			for (int i = 0; i < goodsNames.length; i++) {
				goodsNames[i] = new String[in.readShort() * goodsNameFactor];
			}
			short separator = in.readShort();
			for (int i = 0; i < goodsNames.length; i++) {
				for (int j = 0; j < goodsNames[i].length; j++) {
					goodsNames[i][j] = in.readUTF();
				}
			}
			System.out.println("loadGoodsData >>" + in.readUTF());
			String desqFaceTextureA = in.readUTF();
			valueFactorA = in.readByte();
			count = in.readShort();
			goodsValuesA = new short[count][];
			for (int i = 0; i < goodsValuesA.length; i++) {
				goodsValuesA[i] = new short[in.readShort() * valueFactorA];
			}
			separator = in.readShort();
			for (int i = 0; i < goodsValuesA.length; i++) {
				for (int j = 0; j < goodsValuesA[i].length; j++) {
					goodsValuesA[i][j] = in.readShort();
				}
			}
			System.out.println("loadGoodsData >>" + in.readUTF());
			String descValueB = in.readUTF();
			valueFactorB = in.readByte();
			count = in.readShort();
			goodsValuesB = new short[count][];
			for (int i = 0; i < goodsValuesB.length; i++) {
				goodsValuesB[i] = new short[in.readShort() * valueFactorB];
			}
			separator = in.readShort();
			for (int i = 0; i < goodsValuesB.length; i++) {
				for (int j = 0; j < goodsValuesB[i].length; j++) {
					goodsValuesB[i][j] = in.readShort();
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
