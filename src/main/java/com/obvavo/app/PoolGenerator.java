package com.obvavo.app;

import android.view.View;

import com.obvavo.app.util.Util;

import java.util.ArrayDeque;

/**
 * Each pooled object is in at most one deque. obter() prefers free objects, then objects still
 * animating out, then a new or reused one.
 */
public abstract class PoolGenerator<T> {
    //Lista que guarda os objetos liberados
    ArrayDeque<T> liberados;
    //lista para guardar os objetos sendo usados
    ArrayDeque<T> ocupados;
    //lista para guardar os objetos que foram liberados, mas estão animando para desaparecer. Se não houver liberados, são reaproveitados antes dos ocupados
    ArrayDeque<T> liberadosPoremAnimandoDesalocando;

    //se true, não irá instanciar um novo, caso não tenha objeto livre. Reaproveita o ocupado mais antigo
    boolean tamanhoFixo;

    /**
     * instanciarObjeto() runs here, before the subclass constructor body and its field
     * initializers.
     */
    public PoolGenerator(int tamanhoInicial, boolean tamanhoFixo) {
        this.tamanhoFixo = tamanhoFixo;

        liberados = new ArrayDeque<>(tamanhoInicial);
        ocupados = new ArrayDeque<>(tamanhoInicial);
        liberadosPoremAnimandoDesalocando = new ArrayDeque<>(tamanhoInicial);

        //aloca os primeiros objetos
        for (int i = 0; i < tamanhoInicial; i++) {
            liberados.addLast(instanciarObjeto());
        }
    }

    /**
     * When the object is taken from an animating-out or occupied user, the listener is told so
     * that user can stop using it.
     */
    public T obter(PoolGeneratorGetListener pgML) {
        Util.log("obter() liberados.size(): " + liberados.size() + ", liberadosPoremAnimandoDesalocando.size(): " + liberadosPoremAnimandoDesalocando.size() + ", ocupados.size(): " + ocupados.size());

        T obj;
        if (!liberados.isEmpty()) {
            obj = liberados.pollFirst();
        } else if (!liberadosPoremAnimandoDesalocando.isEmpty()) {
            Util.log("irá forçar liberar um objeto que está animando para desalocar");
            obj = liberadosPoremAnimandoDesalocando.pollFirst();

            dispatchObjetoSendoForcadoDesalocar(pgML, obj);
        } else {
            Util.log("não há nada livre no pool. ira instancinciar um novo objeto? tamanhoFixo: " + tamanhoFixo);

            // A fixed-size pool needs at least one object: if all deques are empty, pollFirst
            // returns null, and ArrayDeque.addLast rejects null.
            if (tamanhoFixo) {
                // Objects are appended on obtain, so the head of ocupados is the oldest in use.
                obj = ocupados.pollFirst();
                dispatchObjetoSendoForcadoDesalocar(pgML, obj);
            } else {
                //instancia um novo objeto caso ainda não exista algum liberado
                obj = instanciarObjeto();
            }
        }

        ocupados.addLast(obj);


        return obj;
    }

    /**
     * A null argument is logged and ignored. contains and remove scan the whole deque, so the cost
     * grows with pool size.
     */
    public void devolver(T obj) {
        Util.log("devolver() objeto: " + obj + ", liberados.contains(objeto): " + liberados.contains(obj) + ", ocupados.contains(objeto): " + ocupados.contains(obj));
        //retorna o objeto por parametro ao pool, para que possa ser obtido novamente
        if (obj == null) {
            Util.log("ERRO: TENTANDO devolver() um objeto null");
            return;
        }

        if (!ocupados.contains(obj)) {
            Util.lancarExcecao("TENTANDO DEVOLTAR UM OBJETO QUE NÃO ESTÁ NA LISTA DE OCUPADOS. ELE DEVE OBRIGATORIAMENTE ESTAR NA LISTA DE OCUPADOS!");
        }

        ocupados.remove(obj);

        if (!liberados.contains(obj)) {
            //reincializa o objeto para ficar como se fosse novo
            reciclar(obj);

            liberados.addLast(obj);
        } else {
            Util.lancarExcecao("DEVOLVENDO UM OBJETO AO POOL SENDO QUE ELE JÁ ESTAVA NA LISTA DE LIBERADOS. ISSO CARACTERIZA UM BUG dos chamadores");
        }
    }

    public interface PoolGeneratorGetListener<T> {
        public void onObjetoForcouDesalocar(T obj);
    }

    void dispatchObjetoSendoForcadoDesalocar(PoolGeneratorGetListener pgML, T obj) {
        if (pgML != null) {
            pgML.onObjetoForcouDesalocar(obj);
        }
    }

    public abstract T instanciarObjeto();

    /**
     * Default hook does nothing; override it to reset state on return.
     */
    public void reciclar(T obj) {
    }

    /**
     * Deques are raised in this order, so animating-out objects end on top, and within each deque
     * the last element ends on top.
     */
    public void bringAllViewsToFront() {
        ArrayDeque<ArrayDeque<T>> lsALsT = new ArrayDeque<ArrayDeque<T>>();
        lsALsT.add(liberados);
        lsALsT.add(ocupados);
        lsALsT.add(liberadosPoremAnimandoDesalocando);

        for (ArrayDeque<T> lsT : lsALsT) {
            brintToFrontList(lsT);
        }
    }

    void brintToFrontList(ArrayDeque<T> lsObjsPool) {
        for (T obj : lsObjsPool) {
            // Objects that are not Views are skipped.
            if (obj instanceof View) {
                ((View)obj).bringToFront();
            }
        }
    }
}
