/*
 * Builds an SCCManager through SCCFactory from a user MID and LINE-user flag, then forwards
 * lifecycle calls to it, each skipped while no manager exists.
 */
package com.linecorp.game.android.sdk.scc;

import android.content.Context;

import com.linecorp.common.android.scc.SCCFactory;
import com.linecorp.common.android.scc.SCCManager;
import com.linecorp.game.android.sdk.constants.Constants;
import com.linecorp.game.authadapter.android.core.AuthAdapterCore;

public class SccConfigure {
	public static final String TAG = SccConfigure.class.getSimpleName();

	private final Context context;
	private SCCManager sccManager = null;
	
	public SccConfigure(Context context) {
		this.context = context;
	}

	@Deprecated
	public boolean initSCC(AuthAdapterCore authAdapterCore, String logLevel){
		// Becomes true only when createInstance returns without ClassNotFoundException.
		boolean ret = false;
		try {
			// authorization state 2 marks a LINE user
			this.sccManager = SCCFactory.createInstance(context, Constants.SCC_SERVER_ADDRESS, "LGTMTMG", authAdapterCore.getMID(), ((authAdapterCore.getAuthorizationState() == 2)), logLevel);
			ret = true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public void create(String Mid, boolean isLineUser, String logLevel){
		try {
			// On ClassNotFoundException the field keeps its previous value, null if nothing was
			// created before, so the lifecycle calls below do nothing.
			sccManager = SCCFactory.createInstance(context, Constants.SCC_SERVER_ADDRESS, "LGTMTMG", Mid, isLineUser, logLevel);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Null until create or initSCC succeeds.
	 */
	public SCCManager getSccManager(){
		return this.sccManager;
	}
	
	public void start(){
		if( this.sccManager != null ){
			this.sccManager.start();
		}
	}
	
	@Deprecated
	public void stop(){
		if( this.sccManager != null ){
			this.sccManager.stop();
		}
	}
	
	public void resume(){
		if( this.sccManager != null ){
			this.sccManager.resume(context);
		}
	}
	
	public void pause(){
		if( this.sccManager != null ){
			// Pause maps to the manager's suspend, using the Context held since construction.
			this.sccManager.suspend(context);
		}
	}
}
