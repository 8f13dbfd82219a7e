/*
 * Captures a query's input, its assumptions and the selected input of each pod state, and writes
 * or reads that data as a compact binary stream. The public constructor takes these values from a
 * WAQueryParametersImpl. writeTo and readFrom must agree on the field order: input, then the
 * assumption count and strings, then the pod state count and input/ID pairs. The image URI and the
 * assumption labels are not in the stream, so a record built by readFrom has both null.
 */
package com.fenvetra.android.alpha.favorites;

import android.net.Uri;

import com.fenvetra.alpha.WAPodState;
import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.impl.WAPodStateImpl;
import com.fenvetra.alpha.impl.WAQueryParametersImpl;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class FavoritesRecord implements Serializable {
	private static final long serialVersionUID = -6780516769659864822L;
	
	public static final String[] EMPTY_STRINGS = { };
	public static final long[] EMPTY_LONGS = { };
	
	public String input;
	public String uploadedImageUriString;
	public String[] assumptions;
    public List<String> assumptionsLabels;
	public String[] podStateInputs;
	/**
	 * Parallel to podStateInputs: index i in both arrays describes the same pod state.
	 */
	public long[] podStateIDs;
	
	
	private FavoritesRecord() {
	}
	
	public FavoritesRecord(WAQuery waQuery, Uri uploadedImageUri) {
		final WAQueryParametersImpl waqp = (WAQueryParametersImpl)waQuery;
		this.input = waqp.getInput();
		if (uploadedImageUri != null) {
			this.uploadedImageUriString = uploadedImageUri.toString();
		}
		this.assumptions = waqp.getAssumptions();
        this.assumptionsLabels = WolframAlphaBaseApplication.sharedInstance.pendingRequests.get(waQuery);
		final WAPodState[] states = waqp.getPodStates();
		final int size = states.length;
		podStateInputs = (size > 0) ? new String[size] : EMPTY_STRINGS;
		podStateIDs = (size > 0) ? new long[size] : EMPTY_LONGS;
		WAPodState ps;
		
		for (int i = 0; i < size; i++) {
			ps = states[i];
			// Stores only the input at the pod state's current index, not its whole input list.
			podStateInputs[i] = ((WAPodStateImpl)ps).getInputs()
							[((WAPodStateImpl)ps).getCurrentIndex()];
			podStateIDs[i] = ((WAPodStateImpl)ps).getID();
		}
	}
	
	public static FavoritesRecord readFrom(DataInputStream dis) {

		try {
			int size;
			final FavoritesRecord rs = new FavoritesRecord();		
			
			rs.input = dis.readUTF();
			// Counts are stored as one signed byte, so each list holds at most 127 entries.
			size = dis.readByte();
		
			if (size == 0) {
				rs.assumptions = EMPTY_STRINGS;
			} else {
				rs.assumptions = new String[size];
			
				for (int i = 0; i < size; i++) {
					rs.assumptions[i] = dis.readUTF();
				}
			}
		
			size = dis.readByte();
		
			if (size == 0) {
				rs.podStateInputs = EMPTY_STRINGS;
				rs.podStateIDs = EMPTY_LONGS;
				
			} else {
				rs.podStateInputs = new String[size];
				rs.podStateIDs = new long[size];
		
				for (int i = 0; i < size; i++) {
					rs.podStateInputs[i] = dis.readUTF();
					rs.podStateIDs[i] = dis.readLong();
				}
			}
			
			return rs;
			
		} catch (Exception e) {
		}
		
		return null;
	}
	
	public final void writeTo(DataOutputStream dos) throws IOException {
		dos.writeUTF(input);
		
		dos.writeByte(assumptions.length);
		
		for (String a : assumptions) {
			dos.writeUTF(a);
		}
		
		final int size = podStateInputs.length;
		dos.writeByte(size);

		for (int i = 0; i < size; i++) {
			dos.writeUTF(podStateInputs[i]);
			dos.writeLong(podStateIDs[i]);
		}
	}

	public FavoritesRecord(int i) {
	}
}
