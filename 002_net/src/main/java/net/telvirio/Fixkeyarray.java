/*
 * Holds a fixed table of 100 MediaKey entries and hands out one of them at random. Callers get the
 * shared object through getInstance, which creates it on first use, and then call randomGetFixKey.
 * That method turns a Math.random draw into an index and returns the entry at that slot. Any
 * failure while picking is rethrown as MediaKeyNotFoundException carrying only the failure's
 * message. Each entry is built as (hexKey, keyID, revisionNo), so the first string is the hex key
 * and the second the key ID, and every entry has revision 0.
 */
package net.telvirio;

import net.telvirio.exception.MediaKeyNotFoundException;

/*
 * 暗号化キーを内部に保持し
 * デフォルトキー選択メソッドを提供する
 */
public class Fixkeyarray {
	
	/**
	 * randomGetFixKey assumes exactly 100 entries, indices 0 to 99. With fewer entries, some draws
	 * go past the end, and the resulting index error surfaces as MediaKeyNotFoundException. With
	 * more, entries beyond index 99 are never picked. The returned MediaKey is the array element
	 * itself, so calling setSubKeyID on it changes the entry every later caller of this instance
	 * sees.
	 */
	private MediaKey[] _keyarrary = new MediaKey[]{
			new MediaKey("HEX_KEY_PLACEHOLDER_001", "028d386dcfcb290aeca3e0532ded8481", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_002", "02b491c8686921e788118a69180b738d", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_003", "HEX_KEY_PLACEHOLDER_003", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_004", "0838af86ac12a321778400aabea85166", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_005", "0a48211abb4f1c0c1ad7fd709464a560", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_006", "120b0c56f6a96e84c91431bff9101112", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_007", "12ef3fef451360a070b4e78473cb38fa", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_008", "1337be7a7c0b4ef5a891dddff7395448", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_009", "170d15a01303e5f84069d1963b2c3cfe", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_010", "1805b892bdd03523012257ee332ffb70", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_011", "2554efff54471ca7cbcf3957380f3088", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_012", "2948c904510dc718ed67ea22b99b83b8", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_013", "29b9ae908b668b7baa6f26a5157e5f14", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_014", "2b93ac4945c72c456be5c7f62b8f9a02", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_015", "2c0f5a1e09d3546e839cf459c1f325a4", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_016", "2d23670be5253949c5e1da6a1e9c4b6e", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_017", "2dcef81ca1a2bd25143e6cf7747517a2", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_018", "2fdb91cee353df1daf3cfb2557188df1", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_019", "313eea6a5f1899098eacad44f061660a", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_020", "34b4a760b74722f6bdf40ca4c417757c", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_021", "360ff5898e11dada4c1e2582978861b2", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_022", "3888e81da709ca768db2618cc219a965", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_023", "3a3685ca4d4897e75f76ba02a7f8deaa", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_024", "3c8786cdb10a82e6d3bcd706fea6fc2d", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_025", "4028ea3fb851a01daeb8f127d8826f0f", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_026", "409cc06c674b24617bb7288f42477c31", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_027", "45b0765c635a575fb16cff28af7ef502", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_028", "47a6ca33c408203710d93cb5fded68bf", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_029", "4891b05faf1f0fbd81fed71d28a64e6b", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_030", "55957e6983cfb6db539f786777676f7a", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_031", "575e8722c345f4029341d8e046f92252", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_032", "5901dfcb1f8d1b7767711b67d8537516", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_033", "5bcb4135d372e725bdd591fe79595171", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_034", "5cc8cbd26805c3f88ad9af0af60e6521", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_035", "5fec2dc1d16c1a931cd3dd3c1faf0b8c", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_036", "60c54a2e88348897dbe4d0320fe4389e", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_037", "61fe33a439ca826d75f64dd257e5c56e", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_038", "6285bf73042b99ee29cdbc159f51170e", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_039", "67fc5a63434ae9eddd2fd23a8788f4c6", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_040", "68c84da193ed20b4424da8b95346e185", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_041", "69d0d0dbc5519ea115ba00d9b5224160", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_042", "6a0d65369761f8bf9377ea444071561d", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_043", "6a258321ef2f9abc6aedc9eb89f346ff", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_044", "6c1807955aef59498fabcb3827af28c5", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_045", "70797bfad9f28acb4301a5e9f8749855", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_046", "712f4f938b7c9c6393b702cce44071ad", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_047", "715d7fe5cdb006a42ea6f57e1d836a7c", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_048", "73e9693fb747d0161ea5eb61e956f7cb", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_049", "744a5f16b20b75f32700b798a860ee75", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_050", "7819e57d40db302da3cfde6977046107", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_051", "78a3d7347050f96f2e85e25fea17c8e0", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_052", "79ab6b4e240a074002e895e59338b5c7", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_053", "7d1433220d834cfb085a4503de573ded", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_054", "827185cf54d5dea709d88d79e3ab1c97", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_055", "8648e2e4a0259e254d5b168782caf531", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_056", "8665495947022c9e4c8cb8e913127a2d", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_057", "87207e1c5a55a851373875b455df6db7", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_058", "8d428969380b510991d7cb132a415076", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_059", "8f1181b53bb2b84329a335b0820ffe62", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_060", "91df639864eeb6ccf14fab05d1b77f5a", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_061", "93d275dd324ea3bdd3e4f8c39b548b5a", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_062", "9c1ac7265875c1a8a39a6c51a10e37d5", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_063", "9c26804c276f7ce04a08f3d8d39e9d05", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_064", "a25b32e7f458bc93a1af87c8dde25bb5", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_065", "a37491aef3d9ef82635cd5b102004d2b", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_066", "a3b92bb9105c5fdae5c6b06fb046e6ae", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_067", "aab454f9ea021470aef462cbaf2e18d6", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_068", "ad39c41b13cf190a2cd6846a9cd519cc", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_069", "ad877c0d7206b3d2867f74643fbd844f", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_070", "ae6e36723b10258d03e849b13a30464c", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_071", "b03a44979d6b37fbafdab9617d798c5d", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_072", "b311d450b6e6abd1203acdfc5c917551", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_073", "b379a47e3e32ccf5c2e3d445a99c285e", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_074", "b496692192e10520a62859fb06a1c61c", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_075", "b665ea48dae83477d7aa593d9c68a737", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_076", "b7481eec85b4487c392e438c5fbc738e", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_077", "ba53a46f709ebc1d0a5eac476ecb08f3", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_078", "bdb94511868d8688f4954d4dfaf8d5c6", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_079", "bf44b1fd6f1e793f35d4bfe2a1e0ae24", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_080", "c040d4308f657395ec717c22299a7c94", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_081", "c07cf92cc704b4f3d206e8814f98cb55", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_082", "ce6dc291ac17b1d355eb4c930538f173", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_083", "d00b7b252127b94d7a5e1acd286a71b7", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_084", "d39652ef13512803d6dbc409bd09fa6c", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_085", "d45fc1e67ad23670f343b8c01f3030f5", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_086", "d4f8f3930c8c05dbd9d62c042be3a7d9", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_087", "da9965c23eb993dd1ece2e4dc5bf6ba7", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_088", "db7d74caaf9e33b116431588181244f8", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_089", "dcbd04b67b2fdbd588d7c6bfc36485ec", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_090", "df1a3c79c73cde3ff7b6221ca3d9347c", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_091", "e19f7d584eb20cd9b16f6bd157068241", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_092", "e3085cc45356155ba3a0fb26fd8de893", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_093", "e510bbabfb8b656d3d6909eb8a6bc515", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_094", "e58539eef480d67ac5712a4d75e77c5e", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_095", "e5aabaaf7b73780a1619ab130b8cf231", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_096", "e7fe49d7b1721af4bb1247f78fd20ab0", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_097", "e8d1b1501e91180029f57a7b9d90fafc", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_098", "ea3d65b37db391c1693fe25f7ac81175", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_099", "ead644706762f6573bc8ce1c4a797685", 0),
			new MediaKey("HEX_KEY_PLACEHOLDER_100", "f3c6254551ae319a57291b4d8d5dd075", 0)
	};
	
	/**
	 * Null until the first getInstance call, then holds the instance that every later call
	 * returns.
	 */
	private static Fixkeyarray _Fixkeyarray = null;
	
	/**
	 * Private, so instances are obtained only through getInstance.
	 */
	private Fixkeyarray(){}
	
	/**
	 * The first call creates the instance and stores it; later calls return the stored object, so
	 * all callers share one key table.
	 */
	public static Fixkeyarray getInstance(){
		if(_Fixkeyarray==null){
			_Fixkeyarray = new Fixkeyarray();
		}
		return _Fixkeyarray;
	}
	
	/**
	 * 0から99の間の値をランダムに生成しそれを添字として固定キーの配列から一つ選択する.<br>
	 * @return ランダムに選択した固定キー
	 * @throws MediaKeyNotFoundException ランダムに選択した値が不正であったとき
	 */
	public MediaKey randomGetFixKey() throws MediaKeyNotFoundException{
		// The try wraps both the index computation and the array access. A range-check
		// IllegalStateException or an out-of-bounds index is therefore reported the same way, as
		// MediaKeyNotFoundException.
		try{
			//Math.randomの範囲は0.0以上1.0未満. 返って来た値に定数100.0をかけることにより.
			//0以上99.xxxxxのドット以下切り捨ての値がint型にキャストされることにより.
			//0以上99以下の値が得られる.
			int index = (int)(Math.random()*100);
			//indexの値が正常かどうかを調べる.
			if(index<0||index>100){
				throw new IllegalStateException("index was outside the range of fix key array.");
			}
			// Example: a draw of 0.4237 times 100 gives 42.37, the int cast truncates it to 42,
			// and the entry at index 42 (the 43rd) is returned. Draws just below 1.0 give 99, the
			// last entry.
			return _keyarrary[index];
		}catch(Throwable e){
			// Only the message string is passed on, not the exception object, so the original
			// stack trace does not travel with the new exception.
			throw new MediaKeyNotFoundException(e.getMessage());
		}
	}
}
