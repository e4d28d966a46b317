public final class g {
	public static void _acStringV(String s) {
		System.out.println(s);
	}
}
