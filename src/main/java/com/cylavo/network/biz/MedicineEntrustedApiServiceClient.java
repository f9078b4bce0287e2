package com.cylavo.network.biz;

import android.content.Context;

import com.cylavo.dto.v3.CategoryIllness;
import com.cylavo.dto.v3.CategoryIllnessResonse;
import com.cylavo.dto.v3.MedicineEntrustedDetailData;
import com.cylavo.dto.v3.MedicineEntrustedDetailPostResonse;
import com.cylavo.dto.v3.MedicineEntrustedDetailResonse;
import com.cylavo.dto.v3.MedicineEntrustedResponseData;

import java.util.List;

/**
 * Medicine entrusting: the parents' requests to give a child medicine, and the teachers' answers.
 */
public interface MedicineEntrustedApiServiceClient {

	/** The entrustings of a child or class on a day. */
	public List<MedicineEntrustedResponseData> getMedicineEntrusted(String palceId, String day, String token);

	public MedicineEntrustedDetailPostResonse postMedicineEntrusted(MedicineEntrustedDetailData data,
			String friendId, String token);

	public MedicineEntrustedDetailResonse getMedicineEntrustedDtail(int palceId, String token);

	/** The illness types of a catalogue; also kept for offline use. */
	public List<CategoryIllness> getMedicineEntrustedIllnessType(Context mContext, String catalog, String token);

	/** Marks one dose as given. */
	public boolean changeDrinkMedicineState(String id_str, String time, String friendId, String token);

	/** The teacher accepts an entrusting. */
	public CategoryIllnessResonse postAccept(String id, String token);

	public boolean cancleMedicineEntrusted(String id, String token);
}
