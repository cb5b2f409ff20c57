/*
 * Response whose success depends on its result code equalling ResultConstant.OK.
 */
package com.cyvolio.proxy.socket.bin;

public abstract class DefaultResp extends Resp{
	abstract public int getResult();
	
	public boolean isOk(){
		if(this.getResult() == ResultConstant.OK){
			return true;
		}
		return false;
	}
}
