DELETE FROM suggestion;
DELETE FROM sys_user;
DELETE FROM sys_user_role;
DELETE FROM sys_role_permission;
DELETE FROM sys_user_union;
DELETE FROM proposal_type;
DELETE FROM proposal_info;
DELETE FROM jdh_jdhxx;
DELETE FROM jdh_jdhxx2;
DELETE FROM jdh_db;
DELETE FROM jdh_db2;
INSERT INTO sys_user (id, loginname, username, password, unionid, unionname) VALUES
    ('m1', 'member', 'Member A', '8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92', 'ua', 'Union A'), ('m2', 'member2', 'Member B', '8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92', 'ub', 'Union B'),
    ('d2', 'two', 'Delegate Two', '8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92', 'ua', 'Union A'), ('dp', 'dep', 'Department', '8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92', 'ua', 'Union A'),
    ('d1', 'one', 'Delegate One', '8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92', 'ua', 'Union A'), ('ad', 'admin', 'Admin', '8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92', 'u0', 'Top');
INSERT INTO sys_user_role VALUES ('m1', 'member'), ('m2', 'member'), ('d2', 'delegatetwo'), ('dp', 'dep'),
    ('d1', 'delegateone'), ('ad', 'sysadmin');
INSERT INTO sys_role_permission VALUES ('member', 'suggestions.apply'), ('delegatetwo', 'suggestions.delegatetwo'),
    ('dep', 'suggestions.depExamine'), ('delegateone', 'suggestions.list');
INSERT INTO sys_user_union VALUES ('dp', 'ua');
INSERT INTO proposal_type VALUES ('t1', 'Campus');
INSERT INTO proposal_info VALUES ('p1', 'Proposal One', 'd1');
INSERT INTO jdh_jdhxx VALUES ('c1', 1, '2026-01-01'), ('c0', 1, '2025-01-01');
INSERT INTO jdh_db VALUES ('c1', 'd1', 'ub');
INSERT INTO jdh_jdhxx2 VALUES ('c2', 'ua', YEAR(NOW()), 1, '2026-01-02');
INSERT INTO jdh_db2 VALUES ('c2', 'd2', 'ua');
