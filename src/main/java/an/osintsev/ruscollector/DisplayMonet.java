/*
 * Holds one coin entry's display fields as package-visible mutable values with empty or zero
 * defaults.
 */
package an.osintsev.ruscollector;

class DisplayMonet {
	String messageCountry = "", messageUser = "", messageEmail = "", messageFoto = "", messageComment = "";
    long messageTime = 0;
	float messagePrice = 0;
	String messageUid = "";
	int Qulity = 0;
}
