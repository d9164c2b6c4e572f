/*
 * In-app notification with title, message, icon, flags and click callbacks, plus a flat text form
 * for storing it in shared preferences. salvarPrefs writes getStringToSave under the id as key,
 * and createFromString rebuilds an instance from that text. Only the id, title, message, closable
 * and read flags make the round trip; the icon, the callbacks and the default-dialog flag keep
 * their defaults when read back.
 */
package com.obvavo.app.notificacao;

import android.graphics.drawable.Drawable;

import com.obvavo.app.util.Util;

public class NotificacaoInterna {

    public static final String FIELD_ID = "id", FIELD_TIT = "tit", FIELD_MSG = "msg",
            FIELD_CLOSABLE = "closable", FIELD_LIDA = "lida", SEP_KEY_VALUE = ":::", SEP_FIELDS = "_:_:_";

    public long id;
    public String titulo, msg;
    public Drawable icn;
    public boolean isClosable;
    public Runnable onBodyClick, onCloseClick;
    public boolean exibirDialogDefaultBodyClick;
    boolean lida;

    public NotificacaoInterna() { }

    public NotificacaoInterna(String tit, String msg, Drawable icn, boolean isClosable, boolean exibirDialogDefaultBodyClick, Runnable onBodyClick, Runnable onCloseClick) {
        // The id is the creation time in milliseconds and also serves as the preference key, so
        // saving another notification with the same id replaces the stored text.
        this.id = System.currentTimeMillis();
        this.titulo = tit;
        this.msg = msg;
        this.icn = icn;
        this.isClosable = isClosable;
        this.exibirDialogDefaultBodyClick = exibirDialogDefaultBodyClick;
        this.onBodyClick = onBodyClick;
        this.onCloseClick = onCloseClick;
    }

    @Override
    public String toString() {
        return "NotificacaoInterna{" +
                "id=" + id +
                ", titulo='" + titulo + '\'' +
                ", msg='" + msg + '\'' +
                ", isClosable=" + isClosable +
                ", onBodyClick=" + onBodyClick +
                ", onCloseClick=" + onCloseClick +
                ", lida=" + lida +
                '}';
    }

    public void salvarPrefs() {
        Util.salvarPref(Long.toString(this.id), getStringToSave(),
                Util.aa().gerenciadorNotificacoes.notificacoesPreferences);
    }

    public String getStringToSave() {
        // Example: id 5, title Oi, message Ola, not closable, unread gives
        // id:::5_:_:_tit:::Oi_:_:_msg:::Ola_:_:_closable:::false_:_:_lida:::false; a null title is
        // written as the text null and read back as that text.
        return
            FIELD_ID + SEP_KEY_VALUE + id +
            SEP_FIELDS +
            FIELD_TIT + SEP_KEY_VALUE + titulo +
            SEP_FIELDS +
            FIELD_MSG + SEP_KEY_VALUE + msg +
            SEP_FIELDS +
            FIELD_CLOSABLE + SEP_KEY_VALUE + isClosable +
            SEP_FIELDS +
            FIELD_LIDA + SEP_KEY_VALUE + lida;
    }

    /**
     * Unknown keys throw; absent keys keep 0, null or false. An empty value is read back as "".
     */
    public static NotificacaoInterna createFromString(String notificacaoStr) throws Exception {
        NotificacaoInterna notificacao = new NotificacaoInterna();
        String[] fields = notificacaoStr.split(SEP_FIELDS);
        for (String field : fields) {
            // The -1 limit keeps an empty trailing value, so tit::: yields a two-element array
            // with an empty title rather than one element.
            String[] fieldData = field.split(SEP_KEY_VALUE, -1);
            switch (fieldData[0]) {
                case FIELD_ID: notificacao.id = Long.parseLong(fieldData[1]); break;
                case FIELD_TIT: notificacao.titulo = fieldData[1]; break;
                case FIELD_MSG: notificacao.msg = fieldData[1]; break;
                // Boolean.parseBoolean treats anything but true, in any letter case, as false.
                case FIELD_CLOSABLE: notificacao.isClosable = Boolean.parseBoolean(fieldData[1]); break;
                case FIELD_LIDA: notificacao.lida = Boolean.parseBoolean(fieldData[1]); break;

                default: throw new RuntimeException("Erro ao fazer parse da notificação STR: " + notificacaoStr);
            }
        }

        return notificacao;
    }
}
