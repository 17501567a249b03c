/*
 * Adds nothing to BankAdapter; its constructor just forwards the ImageFetcher.
 */
package com.app.okxueche.adapter;

import com.app.okxueche.imageutil.ImageFetcher;

/**
 * 绑卡时的开户银行列表，行与 BankAdapter 相同
 */
public class BindBankAdapter extends BankAdapter {

	public BindBankAdapter(ImageFetcher imageFetcher) {
		super(imageFetcher);
	}
}
