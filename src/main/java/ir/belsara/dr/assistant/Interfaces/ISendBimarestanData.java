/*
 * Callback for passing one BimarestanModel from a component to a listener.
 */
package ir.belsara.dr.assistant.Interfaces;

import ir.belsara.dr.assistant.Models.BimarestanModel;

public interface ISendBimarestanData {
    public void sendBimarestanData(BimarestanModel bimarestanModel);
}
