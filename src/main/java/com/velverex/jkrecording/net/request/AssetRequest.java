package com.velverex.jkrecording.net.request;

import java.util.List;

/**
 * Body of the asset certification: the investor type and the server ids of its images.
 */
public class AssetRequest {

	private int investType;
	private List<String> imageServerIds;

	public void setInvestType(int investType) {
		this.investType = investType;
	}

	public void setImageServerIds(List<String> imageServerIds) {
		this.imageServerIds = imageServerIds;
	}
}
