/*
 * Keeps the STDF V4 record types, built once from a text table in the private constructor of a
 * lazily made singleton. Each type is registered in two insertion-ordered maps, one by name and
 * one by REC_TYP shifted left eight bits and ORed with REC_SUB. Looking up an unlisted code pair
 * creates and registers a type named REC_typ_sub with a single Vn field, so later lookups by that
 * pair or that name return the same object. getTypes lists a snapshot without those made-up types,
 * and a name of the form REC_n_m is routed to the code lookup.
 */
package spry.input;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** The STDF V4 record types, found by name or by REC_TYP and REC_SUB. */
public class DataRecordTypeList {
	/** One type a line: name, REC_TYP, REC_SUB, then FIELD:TYPE for each field. */
	private static final String[] TABLE = {
			"FAR 0 10 CPU_TYPE:U1 STDF_VER:U1",
			"ATR 0 20 MOD_TIM:U4 CMD_LINE:Cn",
			"MIR 1 10 SETUP_T:U4 START_T:U4 STAT_NUM:U1 MODE_COD:C1 RTST_COD:C1 PROT_COD:C1 BURN_TIM:U2 CMOD_COD:C1 LOT_ID:Cn PART_TYP:Cn NODE_NAM:Cn TSTR_TYP:Cn JOB_NAM:Cn JOB_REV:Cn SBLOT_ID:Cn OPER_NAM:Cn EXEC_TYP:Cn EXEC_VER:Cn TEST_COD:Cn TST_TEMP:Cn USER_TXT:Cn AUX_FILE:Cn PKG_TYP:Cn FAMLY_ID:Cn DATE_COD:Cn FACIL_ID:Cn FLOOR_ID:Cn PROC_ID:Cn OPER_FRQ:Cn SPEC_NAM:Cn SPEC_VER:Cn FLOW_ID:Cn SETUP_ID:Cn DSGN_REV:Cn ENG_ID:Cn ROM_COD:Cn SERL_NUM:Cn SUPR_NAM:Cn",
			"MRR 1 20 FINISH_T:U4 DISP_COD:C1 USR_DESC:Cn EXC_DESC:Cn",
			"PCR 1 30 HEAD_NUM:U1 SITE_NUM:U1 PART_CNT:U4 RTST_CNT:U4 ABRT_CNT:U4 GOOD_CNT:U4 FUNC_CNT:U4",
			"HBR 1 40 HEAD_NUM:U1 SITE_NUM:U1 HBIN_NUM:U2 HBIN_CNT:U4 HBIN_PF:C1 HBIN_NAM:Cn",
			"SBR 1 50 HEAD_NUM:U1 SITE_NUM:U1 SBIN_NUM:U2 SBIN_CNT:U4 SBIN_PF:C1 SBIN_NAM:Cn",
			"PMR 1 60 PMR_INDX:U2 CHAN_TYP:U2 CHAN_NAM:Cn PHY_NAM:Cn LOG_NAM:Cn HEAD_NUM:U1 SITE_NUM:U1",
			"PGR 1 62 GRP_INDX:U2 GRP_NAM:Cn INDX_CNT:U2 PMR_INDX:U2*INDX_CNT",
			"PLR 1 63 GRP_CNT:U2 GRP_INDX:U2*GRP_CNT GRP_MODE:U2*GRP_CNT GRP_RADX:U1*GRP_CNT PGM_CHAR:Cn*GRP_CNT RTN_CHAR:Cn*GRP_CNT PGM_CHAL:Cn*GRP_CNT RTN_CHAL:Cn*GRP_CNT",
			"RDR 1 70 NUM_BINS:U2 RTST_BIN:U2*NUM_BINS",
			"SDR 1 80 HEAD_NUM:U1 SITE_GRP:U1 SITE_CNT:U1 SITE_NUM:U1*SITE_CNT HAND_TYP:Cn HAND_ID:Cn CARD_TYP:Cn CARD_ID:Cn LOAD_TYP:Cn LOAD_ID:Cn DIB_TYP:Cn DIB_ID:Cn CABL_TYP:Cn CABL_ID:Cn CONT_TYP:Cn CONT_ID:Cn LASR_TYP:Cn LASR_ID:Cn EXTR_TYP:Cn EXTR_ID:Cn",
			"WIR 2 10 HEAD_NUM:U1 SITE_GRP:U1 START_T:U4 WAFER_ID:Cn",
			"WRR 2 20 HEAD_NUM:U1 SITE_GRP:U1 FINISH_T:U4 PART_CNT:U4 RTST_CNT:U4 ABRT_CNT:U4 GOOD_CNT:U4 FUNC_CNT:U4 WAFER_ID:Cn FABWF_ID:Cn FRAME_ID:Cn MASK_ID:Cn USR_DESC:Cn EXC_DESC:Cn",
			"WCR 2 30 WAFR_SIZ:R4 DIE_HT:R4 DIE_WID:R4 WF_UNITS:U1 WF_FLAT:C1 CENTER_X:I2 CENTER_Y:I2 POS_X:C1 POS_Y:C1",
			"PIR 5 10 HEAD_NUM:U1 SITE_NUM:U1",
			"PRR 5 20 HEAD_NUM:U1 SITE_NUM:U1 PART_FLG:B1 NUM_TEST:U2 HARD_BIN:U2 SOFT_BIN:U2 X_COORD:I2 Y_COORD:I2 TEST_T:U4 PART_ID:Cn PART_TXT:Cn PART_FIX:Bn",
			"TSR 10 30 HEAD_NUM:U1 SITE_NUM:U1 TEST_TYP:C1 TEST_NUM:U4 EXEC_CNT:U4 FAIL_CNT:U4 ALRM_CNT:U4 TEST_NAM:Cn SEQ_NAME:Cn TEST_LBL:Cn OPT_FLAG:B1 TEST_TIM:R4 TEST_MIN:R4 TEST_MAX:R4 TST_SUMS:R4 TST_SQRS:R4",
			"PTR 15 10 TEST_NUM:U4 HEAD_NUM:U1 SITE_NUM:U1 TEST_FLG:B1 PARM_FLG:B1 RESULT:R4 TEST_TXT:Cn ALARM_ID:Cn OPT_FLAG:B1 RES_SCAL:I1 LLM_SCAL:I1 HLM_SCAL:I1 LO_LIMIT:R4 HI_LIMIT:R4 UNITS:Cn C_RESFMT:Cn C_LLMFMT:Cn C_HLMFMT:Cn LO_SPEC:R4 HI_SPEC:R4",
			"MPR 15 15 TEST_NUM:U4 HEAD_NUM:U1 SITE_NUM:U1 TEST_FLG:B1 PARM_FLG:B1 RTN_ICNT:U2 RSLT_CNT:U2 RTN_STAT:N1*RTN_ICNT RTN_RSLT:R4*RSLT_CNT TEST_TXT:Cn ALARM_ID:Cn OPT_FLAG:B1 RES_SCAL:I1 LLM_SCAL:I1 HLM_SCAL:I1 LO_LIMIT:R4 HI_LIMIT:R4 START_IN:R4 INCR_IN:R4 RTN_INDX:U2*RTN_ICNT UNITS:Cn UNITS_IN:Cn C_RESFMT:Cn C_LLMFMT:Cn C_HLMFMT:Cn LO_SPEC:R4 HI_SPEC:R4",
			"FTR 15 20 TEST_NUM:U4 HEAD_NUM:U1 SITE_NUM:U1 TEST_FLG:B1 OPT_FLAG:B1 CYCL_CNT:U4 REL_VADR:U4 REPT_CNT:U4 NUM_FAIL:U4 XFAIL_AD:I4 YFAIL_AD:I4 VECT_OFF:I2 RTN_ICNT:U2 PGM_ICNT:U2 RTN_INDX:U2*RTN_ICNT RTN_STAT:N1*RTN_ICNT PGM_INDX:U2*PGM_ICNT PGM_STAT:N1*PGM_ICNT FAIL_PIN:Dn VECT_NAM:Cn TIME_SET:Cn OP_CODE:Cn TEST_TXT:Cn ALARM_ID:Cn PROG_TXT:Cn RSLT_TXT:Cn PATG_NUM:U1 SPIN_MAP:Dn",
			"BPS 20 10 SEQ_NAME:Cn",
			"EPS 20 20",
			"GDR 50 10 FLD_CNT:U2 GEN_DATA:Vn",
			"DTR 50 30 TEXT_DAT:Cn" };
	/**
	 * Made on the first getInstance call; the synchronized method keeps it to one instance.
	 */
	private static DataRecordTypeList instance;
	/**
	 * Both maps keep insertion order, so getTypes yields the table's order; a later type with the
	 * same name or code replaces the earlier value.
	 */
	private final Map<String, DataRecordType> byName = new LinkedHashMap<String, DataRecordType>();
	/**
	 * The key is REC_TYP << 8 | REC_SUB, so PTR (15, 10) is 3850; keys stay distinct while REC_SUB
	 * is below 256, which a one-byte header field ensures.
	 */
	private final Map<Integer, DataRecordType> byCode = new LinkedHashMap<Integer, DataRecordType>();

	private DataRecordTypeList() {
		for (String line : TABLE) {
			// Words 0 to 2 are name, REC_TYP and REC_SUB; each later word is FIELD:TYPE, so "EPS
			// 20 20" gives a type with no fields.
			String[] words = line.split(" ");
			String[] names = new String[words.length - 3];
			String[] types = new String[names.length];
			for (int i = 0; i < names.length; i++) {
				String[] field = words[i + 3].split(":");
				names[i] = field[0];
				types[i] = field[1];
			}
			// Every table type but FAR is user creatable.
			add(new DataRecordType(words[0], Integer.parseInt(words[1]), Integer.parseInt(words[2]), names, types,
					!words[0].equals("FAR")));
		}
	}

	/** Returns the singleton instance. */
	public static synchronized DataRecordTypeList getInstance() {
		if (instance == null) {
			instance = new DataRecordTypeList();
		}
		return instance;
	}

	private void add(DataRecordType type) {
		byName.put(type.getName(), type);
		byCode.put(type.getRecType() << 8 | type.getRecSubType(), type);
	}

	/** Returns the STDF V4 types. */
	public synchronized Iterator<DataRecordType> getTypes() {
		// The copy is made while holding the lock that getType(int, int) also takes when it adds a
		// type, so the returned iterator never sees the map change; synthetic REC_ types are left
		// out.
		return new ArrayList<DataRecordType>(byName.values()).stream().filter(t -> !t.getName().startsWith("REC_"))
				.iterator();
	}

	/** Returns the type of that name (REC_typ_sub for an unlisted one), or null. */
	public DataRecordType getType(String name) {
		// "REC_3_7" splits into REC, 3 and 7 and goes to the code lookup, which makes the type if
		// it is not yet known; any other name is a plain map lookup.
		String[] code = name.split("_");
		return name.matches("REC_\\d+_\\d+") ? getType(Integer.parseInt(code[1]), Integer.parseInt(code[2]))
				: byName.get(name);
	}

	/**
	 * Returns the type with that REC_TYP and REC_SUB. A pair that is not listed gets, once, a type
	 * REC_typ_sub whose one field holds the record's bytes, so any file saves back unchanged.
	 */
	public synchronized DataRecordType getType(int typ, int sub) {
		DataRecordType type = byCode.get(typ << 8 | sub);
		if (type == null) {
			// The single Vn field takes the whole body as hex on decode and writes it back as is;
			// such types are never user creatable.
			type = new DataRecordType("REC_" + typ + "_" + sub, typ, sub, new String[] { "DATA" },
					new String[] { "Vn" }, false);
			add(type);
		}
		return type;
	}
}
