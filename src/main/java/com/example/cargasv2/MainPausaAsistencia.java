package com.example.cargasv2;

/**
 * Pause shown after attendance is registered or the screen is left: the same as PausaCargas.
 */
public class MainPausaAsistencia extends PausaCargas {
}
