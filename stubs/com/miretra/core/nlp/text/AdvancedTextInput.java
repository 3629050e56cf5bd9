// Stand-in for the host platform's input that carries auxiliary data, such as database content, along the chain.
package com.miretra.core.nlp.text;

import com.miretra.core.io.Context;
import com.miretra.core.kernel.ChainIdentifier;

import java.util.ArrayList;
import java.util.List;

public class AdvancedTextInput extends TextInput {
	protected List auxiliaryData = new ArrayList();

	public AdvancedTextInput(ChainIdentifier chain, String text, Object auxiliaryData) {
		super(chain, text);
		addAuxiliaryData(auxiliaryData);
	}

	public void addAuxiliaryData(Object data) {
		auxiliaryData.add(data);
	}

	public boolean contains(Class type) {
		return getAuxiliaryData(type) != null;
	}

	public Object getAuxiliaryData(Class type) {
		for (int i = 0; i < auxiliaryData.size(); i++) {
			if (type.isInstance(auxiliaryData.get(i))) {
				return auxiliaryData.get(i);
			}
		}
		return null;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setPreviousInput(Input previousInput) {
		this.previousInput = previousInput;
	}

	public void setUserProfile(Object userProfile) {
		this.userProfile = userProfile;
	}

	public void setOriginalInput(String originalInput) {
		this.originalInput = originalInput;
	}

	public void setUsedSynonyms(List usedSynonyms) {
		this.usedSynonyms = usedSynonyms;
	}
}
