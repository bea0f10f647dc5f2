// Stand-in for the maker's utility library (com.dravefen.util): not the real JAXBHelper.
package com.dravefen.util;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * Marshallers for the terminal's XML messages (com.dravefen.tapi.generated).
 */
public class JAXBHelper {

	private static JAXBHelper instance;

	private final JAXBContext context;

	private JAXBHelper() throws JAXBException {
		context = JAXBContext.newInstance("com.dravefen.tapi.generated", JAXBHelper.class.getClassLoader());
	}

	public static synchronized JAXBHelper getInstance() throws JAXBException {
		if (instance == null) {
			instance = new JAXBHelper();
		}
		return instance;
	}

	public Marshaller getMarshaller() throws JAXBException {
		return context.createMarshaller();
	}

	public Unmarshaller getUnmarshaller() throws JAXBException {
		return context.createUnmarshaller();
	}
}
